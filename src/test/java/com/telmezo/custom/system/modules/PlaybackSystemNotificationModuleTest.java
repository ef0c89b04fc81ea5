/*
 * Drives SystemNotificationsService with playback action intents and reads back what the
 * notification manager and the service's foreground state show. Each test calls _start first: it
 * seeds preferences and the MediaPlayer shadow, builds the service from its recorded start intent,
 * and injects a second PlaybackSystemNotificationModule whose fields reach the shared playback
 * manager, bus, session manager and data manager. _send delivers an intent and idles the main
 * looper; _tap finds the shown action by title and sends its saved intent, so taps go through the
 * notification's own PendingIntents. Timed cases rest on short media durations and on advancing
 * the looper clock.
 */
package com.telmezo.custom.system.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.telmezo.custom.Application;
import com.telmezo.custom.player.PlayerActivity;
import com.telmezo.custom.prod.app_c_48231.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.Episode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The playback notification as the app runs it: the service the Application starts, its module
 * injected from the app's graph, PlaybackManager playing through the MediaPlayer shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSystemNotificationModuleTest {
    /**
     * A suffix such as PLAY, PAUSE, NEXT or PREV completes the action.
     */
    private static final String ACTION = "com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_";

    /**
     * Set by _start; the tests need it called before any other helper.
     */
    private android.app.Application _app;
    private ServiceController<SystemNotificationsService> _service;
    // Another module injected from the same graph: it reaches the app's singletons
    private PlaybackSystemNotificationModule _graph;

    @Test
    public void playingShowsTheEpisodeInAForegroundMediaNotificationWithTheMovesPlaybackCanMake() {
        // The first episode has a null title; the notification shows the loading string in its
        // place.
        _start(60000, _episode(1, null), _episode(2, "Second"), _episode(3, "Third"));
        // Nothing is posted before playback begins.
        assertNull(_shown());

        _send("PLAY");
        Notification shown = _foreground();
        assertEquals(_app.getString(R.string.common_loading), _title(shown));
        assertEquals("Part 1", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_headset_white_24dp, shown.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(_app, R.color.primary), shown.color);
        // The notification carries the token of the same media session the injected manager holds.
        assertEquals(_graph._playbackMediaSessionManager.getSessionToken().getToken(), shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // On the first episode there is no Previous, so Pause is action 0 and is the one compact
        // action.
        assertEquals("Pause, Next", _actions(shown));
        assertArrayEquals(new int[] {0}, shown.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        _tap("Next");
        shown = _foreground();
        assertEquals("Second", _title(shown));
        assertEquals("Previous, Pause, Next", _actions(shown));
        // With Previous added, Pause moves to index 1 and the compact view follows it.
        assertArrayEquals(new int[] {1}, shown.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        _tap("Next");
        assertEquals("Third", _title(_foreground()));
        // On the last episode Next is gone.
        assertEquals("Previous, Pause", _actions(_foreground()));
    }

    @Test
    public void theColourIsTheCustomAppPrimaryOnceItsDataArrives() throws Exception {
        MockWebServer api = new MockWebServer();
        api.enqueue(new MockResponse().setBody("{\"response\": {\"application\": {\"primary_color\": \"#123456\", \"accent_color\": \"#654321\"}}}"));
        // The server the app's api_base_url names
        api.start(38080);
        try {
            _start(60000, _episode(1, "First"));
            // Waits for the data manager to hold the application so PLAY draws with its colour.
            _await(() -> _graph._dataManager.getApplication() != null);

            _send("PLAY");
            // 0xFF123456 is #123456 with full alpha, the form colour ints take.
            assertEquals(0xFF123456, _foreground().color);
            assertTrue(api.takeRequest().getPath().startsWith("/v2/store/applications/48231/data"));
        } finally {
            api.shutdown();
        }
    }

    @Test
    public void pausedLeavesTheForegroundUpdatedRedrawsAndTheLastCompletionStops() {
        // A 1000 ms duration lets playback end within the looper time advanced below.
        _start(1000, _episode(1, "First"), _episode(2, "Second"));
        _send("PLAY");

        _tap("Pause");
        // Pausing leaves the foreground yet keeps the notification posted, without the ongoing
        // flag, so it can be swiped away.
        assertTrue(shadowOf(_service.get()).isForegroundStopped());
        assertEquals("Play, Next", _actions(_shown()));
        assertEquals(0, _shown().flags & Notification.FLAG_ONGOING_EVENT);

        // Moving while paused redraws the notification but stays out of the foreground.
        _tap("Next");
        assertEquals("Second", _title(_shown()));
        assertEquals("Previous, Play", _actions(_shown()));
        assertTrue(shadowOf(_service.get()).isForegroundStopped());

        _tap("Previous");
        _tap("Play");
        // The first ends and the second plays on; the last one's end stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Second", _title(_foreground()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(_shown());
        assertTrue(shadowOf(_service.get()).isForegroundStopped());

        // After the last end, PREV brings no notification back.
        _send("PREV");
        assertNull(_shown());
    }

    @Test
    public void aDismissedNotificationStaysAwayUntilPlaybackPlaysAgain() {
        _start(60000, _episode(1, "First"), _episode(2, "Second"));
        _send("PLAY");

        // The user swipes it away: the system removes it and sends its delete intent
        Notification shown = _shown();
        ((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        _send(shadowOf(shown.deleteIntent).getSavedIntent());

        // After the dismissal, pausing and moving post nothing.
        _send("PAUSE");
        assertNull(_shown());
        _send("NEXT");
        assertNull(_shown());

        // PLAY shows it again, on the episode NEXT moved to.
        _send("PLAY");
        assertEquals("Second", _title(_foreground()));
    }

    @Test
    public void actionsMovePlaybackAlongTheLastContainerAndOpenThePlayer() {
        _start(60000, _episode(1, "First"), _episode(2, "Second"), _episode(3, "Third"));
        List<Long> changes = new ArrayList<>();
        // Records the id of each episode-change event published on the shared bus.
        _graph._bus.queue(EventQueues.PLAYBACK_EPISODE_CHANGE).subscribe(event -> changes.add(event.getEpisode().getEpisodeId()));
        _send("PLAY");

        _tap("Next");
        // Next keeps playing on the new episode and saves it as the last one.
        assertTrue(_graph._playbackManager.isPlaying());
        assertEquals(2, _preferences().getPlaybackLastEpisode().getEpisodeId());
        _tap("Previous");
        assertEquals(1, _preferences().getPlaybackLastEpisode().getEpisodeId());
        // Nothing before the first
        _send("PREV");
        // Only the two real moves were announced, so PREV on the first published no change.
        assertEquals(Arrays.asList(2L, 1L), changes);

        _tap("Pause");
        assertFalse(_graph._playbackManager.isPlaying());
        _tap("Play");
        assertTrue(_graph._playbackManager.isPlaying());

        // The content intent goes to the service, which opens the player.
        _send(shadowOf(_shown().contentIntent).getSavedIntent());
        Intent opened = shadowOf(_app).getNextStartedActivity();
        // The activity starts from a non-activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
        // The player shows First, where Previous left playback.
        assertEquals("First", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertEquals("Part 1", ((TextView) player.findViewById(R.id.player_subtitle)).getText().toString());
    }

    @Test
    public void theLargeIconIsThePlaceholderUntilTheEpisodeImageComes() throws Exception {
        // Holds the /3.png answer back until released.
        CountDownLatch held = new CountDownLatch(1);
        MockWebServer images = new MockWebServer();
        // /2.png fails with 404, /3.png waits on the latch for up to 10 seconds, /1.png gets a
        // 20-pixel PNG and any other path a 30-pixel one.
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().equals("/2.png")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (request.getPath().equals("/3.png")) {
                    held.await(10, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody(new Buffer().write(_png(request.getPath().equals("/1.png") ? 20 : 30)));
            }
        });
        images.start();
        try {
            _start(1000, _episode(1, "First").setImageUrl(images.url("/1.png").toString()),
                _episode(2, "Second").setImageUrl(images.url("/2.png").toString()),
                _episode(3, "Third").setImageUrl(images.url("/3.png").toString()));
            // Widths tell images apart: the placeholder's, 20 for the first, 30 for the third.
            int placeholder = BitmapFactory.decodeResource(_app.getResources(), R.drawable.player_mini_placeholder_48dp).getWidth();

            _send("PLAY");
            // The placeholder shows at once while the image loads.
            assertEquals(placeholder, _iconWidth());
            _await(() -> _iconWidth() == 20);

            // A failed load puts the placeholder back
            _tap("Next");
            _await(() -> _iconWidth() == placeholder);

            // The third ends before its image comes; played again, its image shows
            _tap("Next");
            // 1500 ms passes the third's 1000 ms end while its image is still held, so the
            // notification goes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertNull(_shown());
            // Releases the third image before PLAY, which starts the third again.
            held.countDown();
            _send("PLAY");
            _await(() -> _iconWidth() == 30);
            assertEquals("Third", _title(_shown()));
        } finally {
            // Released again so the dispatcher thread is not left waiting when an assertion fails
            // earlier.
            held.countDown();
            images.shutdown();
        }
    }

    /**
     * Leaves the episodes as the last played container, the first as the last episode, as an
     * earlier session does, then creates the service the Application started.
     */
    private void _start(int duration, Episode... episodes) {
        _app = RuntimeEnvironment.getApplication();
        for (Episode episode : episodes) {
            // Each episode gets the given duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
        _preferences().setPlaybackLastContainer(new ArrayList<>(Arrays.asList(episodes)));
        _preferences().setPlaybackLastEpisode(episodes[0]);

        // The start intent the Application recorded, so the service is built as the app started
        // it.
        _service = Robolectric.buildService(SystemNotificationsService.class, shadowOf(_app).getNextStartedService()).create();
        // Its constructor arguments are given as they stand; only its injected fields are read
        // here.
        _graph = new PlaybackSystemNotificationModule(_service.get(), 99, null);
        Application.injector().inject(_graph);
    }

    private PreferencesManager _preferences() {
        // A new manager each call, over the same default SharedPreferences.
        return new PreferencesManager(new EventBus(), PreferenceManager.getDefaultSharedPreferences(_app));
    }

    private static Episode _episode(long id, String title) {
        return new Episode(id).setTitle(title).setSubtitle("Part " + id).setAudioUrl("http://127.0.0.1/" + id + ".mp3");
    }

    private void _send(String action) {
        _send(new Intent(ACTION + action));
    }

    private void _send(Intent intent) {
        // Start id 0 every time.
        _service.withIntent(intent).startCommand(0, 0);
        // Runs main-looper work due now; later timers wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the service the intent of the shown notification's action with that title.
     */
    private void _tap(String title) {
        // Fails when no shown action has that title; _shown() must be non-null.
        for (Notification.Action action : _shown().actions) {
            if (action.title.toString().equals(title)) {
                _send(shadowOf(action.actionIntent).getSavedIntent());
                return;
            }
        }
        fail("No action " + title);
    }

    private Notification _foreground() {
        // Asserts the service is in the foreground and its foreground notification is the one
        // posted.
        assertFalse(shadowOf(_service.get()).isForegroundStopped());
        Notification shown = shadowOf(_service.get()).getLastForegroundNotification();
        assertEquals(shown, _shown());
        return shown;
    }

    private Notification _shown() {
        StatusBarNotification[] posted = ((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        // At most one notification may be posted; null means none.
        assertTrue(posted.length <= 1);
        return posted.length == 1 ? posted[0].getNotification() : null;
    }

    private static String _title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String _actions(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return String.join(", ", titles);
    }

    private int _iconWidth() {
        // The large icon's width tells which image is shown.
        return _shown().getLargeIcon().getBitmap().getWidth();
    }

    /**
     * Polls every 5 ms for up to 10 seconds, idling the main looper between checks so results
     * posted from background threads land.
     */
    private static void _await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (! condition.getAsBoolean()) {
            assertTrue("Timed out", System.nanoTime() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] _png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A size by size RGB image, all black, written as PNG; an IOException becomes an
            // AssertionError.
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }
}
