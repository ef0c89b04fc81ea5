/*
 * Runs the app under Robolectric from system properties and prints its playback state. Episode
 * entries become Episode objects with ids counted from 1, each audio URL is registered with the
 * MediaPlayer shadow, and the list and its first episode are stored through PreferencesManager
 * before the service is built. The service is created from the start intent the Application
 * recorded. Then each action becomes an intent to that service, the main looper is advanced, and
 * the active notification and any PlayerActivity that was started are printed.
 */
package com.telmezo.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.telmezo.custom.player.PlayerActivity;
import com.telmezo.custom.prod.app_c_48231.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.Episode;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app under Robolectric and does the host's part: the episodes given (-Depisodes="title|audio
 * url,...") are left as the last played container and episode, as a previous session leaves them, their
 * audio is registered with the MediaPlayer shadow, and each action given (-Dactions="play next prev pause
 * open") is sent to the started SystemNotificationsService. After each, it prints what the user would see.
 * Not a test: run it by name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ArrayList<Episode> episodes = new ArrayList<>();

        // Each comma-separated item is split at its first "|" only, so the URL may itself hold
        // one; items with no "|", including the single empty string an unset property gives, are
        // skipped.
        for (String item : System.getProperty("episodes", "").split(",")) {
            String[] parts = item.split("\\|", 2);
            if (parts.length == 2) {
                // Ids follow the kept items in order: "A|u1,B|u2" gives episodes 1 and 2, and a
                // skipped item uses no id.
                Episode episode = new Episode(episodes.size() + 1).setTitle(parts[0].trim()).setAudioUrl(parts[1].trim());
                // Every episode gets a 30-minute duration (1,800,000 ms) and a 100 ms preparation
                // delay in the shadow player.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(30 * 60 * 1000, 100));
                episodes.add(episode);
            }
        }

        PreferencesManager preferences = new PreferencesManager(new EventBus(), PreferenceManager.getDefaultSharedPreferences(app));
        preferences.setPlaybackLastContainer(episodes);
        // With no episodes the list is stored empty and the last episode as null.
        preferences.setPlaybackLastEpisode(episodes.isEmpty() ? null : episodes.get(0));

        // The service the application started
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService gives null when the Application started nothing, which prints
        // "nothing".
        System.out.println("started: " + (started != null ? started.getComponent().getClassName() : "nothing"));
        ServiceController<SystemNotificationsService> service = Robolectric.buildService(SystemNotificationsService.class, started).create();

        // Actions may be split by spaces or commas; trim() keeps a leading separator from making
        // an empty first token, and the check below skips the one empty token an unset property
        // yields.
        for (String action : System.getProperty("actions", "").trim().split("[\\s,]+")) {
            if (action.isEmpty()) {
                continue;
            }
            System.out.println("> " + action);
            // The name is upper-cased onto the action prefix, so "next" becomes
            // ...PLAYBACK_ACTION_NEXT, delivered through onStartCommand with flags and start id 0.
            service.withIntent(new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_" + action.toUpperCase())).startCommand(0, 0);
            // Runs the main looper's work due within one second of simulated time, so work posted
            // by the command and short timers run before printing.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

            _printNotification(app, shadowOf(service.get()));

            // Only an activity started since the last read is returned, so each action reports the
            // player it opened; it is set up so its title view can be read.
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null) {
                PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, activity).setup().get();
                System.out.println("  activity: " + activity.getComponent().getClassName()
                    + " showing \"" + ((TextView) player.findViewById(R.id.player_title)).getText() + "\"");
            }
        }

        service.destroy();
    }

    /**
     * Prints the notification's title, its action titles joined by ", ", and whether the service
     * still holds it in the foreground.
     */
    private static void _printNotification(Context context, ShadowService service) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;

        // When several are active, the loop leaves the last one in the array.
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            shown = posted.getNotification();
        }

        if (shown == null) {
            System.out.println("  no notification");
            return;
        }

        StringBuilder actions = new StringBuilder();
        for (Notification.Action action : shown.actions) {
            actions.append(actions.length() > 0 ? ", " : "").append(action.title);
        }

        // Foreground means the service has a foreground notification and has not stopped
        // foreground since it was set.
        boolean foreground = ! service.isForegroundStopped() && service.getLastForegroundNotification() != null;
        System.out.println("  notification" + (foreground ? " (foreground)" : " (not foreground)") + ": "
            + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " [" + actions + "]");
    }
}
