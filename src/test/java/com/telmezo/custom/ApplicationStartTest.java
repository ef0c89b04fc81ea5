/*
 * Checks that starting the app launches SystemNotificationsService and that a PLAY command makes
 * its foreground notification show the saved episode's title. The episode is stored as the last
 * container and episode and registered with the MediaPlayer shadow before the service is built;
 * the main looper is then idled so the work the command posted runs before the notification is
 * read.
 */
package com.telmezo.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.Episode;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void theApplicationStartsTheServiceWhosePlaybackModuleShowsThePlayingEpisode() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        // getNextStartedService reads the start recorded while the Application was created.
        assertEquals(SystemNotificationsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Episode episode = new Episode(7).setTitle("First light").setAudioUrl("http://127.0.0.1/7.mp3");
        PreferencesManager preferences = new PreferencesManager(new EventBus(), PreferenceManager.getDefaultSharedPreferences(app));
        preferences.setPlaybackLastContainer(new ArrayList<>(Arrays.asList(episode)));
        preferences.setPlaybackLastEpisode(episode);
        // 60,000 ms duration and no preparation delay, so the shadow player prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // Start id 1; the intent is the module's action prefix with PLAY.
        SystemNotificationsService service = Robolectric.buildService(SystemNotificationsService.class)
            .create()
            .withIntent(new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY"))
            .startCommand(0, 1)
            .get();
        // Runs the work PLAY posted to the main looper, including drawing the notification.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("First light", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
