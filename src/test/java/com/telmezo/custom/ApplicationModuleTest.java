package com.telmezo.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.custom.view.ViewUtil;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.Episode;

import java.io.*;
import java.net.InetAddress;
import java.util.*;

import okhttp3.*;
import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModuleTest {
    private final MockWebServer _server = new MockWebServer();
    private OkHttpClient _http;
    private String _host;

    @Before
    public void setUp() throws IOException {
        // Port 0 asks for any free port; _host then names it under the test domain.
        _server.start(InetAddress.getByName("127.0.0.1"), 0);
        _host = "http://api.telmezo.test:" + _server.getPort();
        // Only DNS is replaced, on a copy of the module's client, so the interceptors and cache
        // the module set up stay as they are.
        _http = new ApplicationModule(RuntimeEnvironment.getApplication()).provideOkHttpClient().newBuilder()
            .dns(host -> Collections.singletonList(InetAddress.getByName("127.0.0.1")))
            .build();
    }

    @After
    public void tearDown() throws IOException {
        _server.shutdown();
    }

    @Test
    public void aSavedApiAnswerIsReplayedWhenTheServerFailsOrCannotBeReached() throws Exception {
        // The X-Show header lets a replay be told apart: _call appends its value only when the
        // offline-cache header is present.
        _server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setHeader("X-Show", "kept").setBody("{}"));
        _server.enqueue(new MockResponse().setResponseCode(503));
        // The first call saves the 200; the second meets a 503 yet reads 200 with the saved body
        // and header.
        assertEquals("200 {}", _call("GET", "/v2/shows/1"));
        assertEquals("200 {} offline kept", _call("GET", "/v2/shows/1"));
        // The latest log for this path shows status 200 and notes the offline answer.
        assertTrue(_log("/v2/shows/1 status: 200").msg.contains(" offline: "));
        String journal = new String(java.nio.file.Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "offline/journal").toPath()));
        // No CLEAN record in the disk journal lists 0 as its first entry length.
        assertFalse(journal, journal.matches("(?s).*CLEAN \\w+ 0 .*"));

        // Saved without a content type, replayed without one
        _server.enqueue(new MockResponse().setBody("[]"));
        // The second answer on this path is a 500, so the next call is a replay; the saved answer
        // had no X-Show, which prints as "null".
        _server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("200 []", _call("GET", "/v2/shows/2"));
        assertEquals("200 [] offline null", _call("GET", "/v2/shows/2"));

        // With the server down the call cannot connect, and the entry saved first is still
        // replayed.
        _server.shutdown();
        assertEquals("200 {} offline kept", _call("GET", "/v2/shows/1"));
    }

    @Test
    public void onlyApiGetsOutsideSyncAndChannelsAreSavedAndEachCallIsLoggedByItsStatus() throws Exception {
        String other = "http://cdn.telmezo.test:" + _server.getPort();
        // Each line is a sync path, a channels path, a GET on another host, or a POST; each gets a
        // 200 then a 500, and an unchanged 500 on the second call shows the first answer was not
        // saved.
        for (String line : new String[] {"GET /v2/sync/users/1/likes", "GET /v2/channels/2/items", "GET " + other + "/v2/shows/3", "POST /v2/shows/4"}) {
            String[] call = line.split(" ");
            _server.enqueue(new MockResponse().setBody("saved?"));
            _server.enqueue(new MockResponse().setResponseCode(500));
            assertEquals("200 saved?", _call(call[0], call[1]));
            // The line itself is the failure message, naming which call was wrongly replayed.
            assertEquals(line, "500 ", _call(call[0], call[1]));
        }
        // A 502 and a 404 on fresh paths have nothing saved to stand in for them; afterwards the
        // offline folder holds only its journal, so no call in this method stored an entry.
        _server.enqueue(new MockResponse().setResponseCode(502));
        _server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("502 ", _call("GET", "/v2/shows/5"));
        _call("GET", "/v2/shows/6");
        assertArrayEquals(new String[] {"journal"}, new File(RuntimeEnvironment.getApplication().getCacheDir(), "offline").list());

        // Log level follows status: the 200 of the POST at INFO, a 5xx at ERROR, a 4xx at WARN.
        assertEquals(Log.INFO, _log("/v2/shows/4 status: 200").type);
        assertEquals(Log.ERROR, _log("/v2/shows/5 status: 502").type);
        assertEquals(Log.WARN, _log("/v2/shows/6 status: 404").type);
    }

    @Test
    public void theAppsColoursComeFromItsDataRouteToTheViewsAndTheNotification() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ApplicationModule module = new ApplicationModule(app);
        EventBus bus = module.provideEventBus();
        PreferencesManager preferences = module.providePreferencesManager(bus);
        Episode episode = new Episode(3).setAudioUrl("http://127.0.0.1/3.mp3");
        // A stored container and last episode give the service something to play when PLAY
        // arrives.
        preferences.setPlaybackLastContainer(new ArrayList<>(Collections.singletonList(episode)));
        preferences.setPlaybackLastEpisode(episode);
        // 60,000 ms duration with no preparation delay, so the shadow player prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MockWebServer api = new MockWebServer();
        for (int i = 0; i < 2; i++) {
            api.enqueue(new MockResponse().setBody("{\"response\":{\"application\":{\"primary_color\":\"#1E88E5\",\"accent_color\":\"#FFC107\"}}}"));
        }
        // Bound to the fixed port 38080 rather than a free one, since the DataManager's client,
        // built unchanged by the module, must find the server there.
        api.start(InetAddress.getByName("127.0.0.1"), 38080);

        try {
            ServiceController<SystemNotificationsService> service = Robolectric.buildService(SystemNotificationsService.class).create();
            // The module's own chain: OkHttp client and locale service feed the ApiClient, which
            // feeds the DataManager.
            DataManager data = module.provideDataManager(module.provideApiClient(module.provideOkHttpClient(), module.provideLocaleService(bus, preferences), bus));
            // Right after creation no application data has arrived.
            assertNull(data.getApplication());

            // Each play or pause redraws the notification
            Notification shown = null;
            long deadline = System.currentTimeMillis() + 10000;
            // PLAY and PAUSE alternate (even i plays, odd pauses) until the data is loaded and the
            // foreground notification carries the primary colour; each round idles the main looper
            // and sleeps 10 ms so network replies can land, within a 10-second deadline.
            for (int i = 0; data.getApplication() == null || shown == null || shown.color != Color.parseColor("#1E88E5"); i++) {
                assertTrue("no app colour", System.currentTimeMillis() < deadline);
                service.withIntent(new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_" + (i % 2 == 0 ? "PLAY" : "PAUSE"))).startCommand(0, i);
                shadowOf(Looper.getMainLooper()).idle();
                shown = shadowOf(service.get()).getLastForegroundNotification();
                Thread.sleep(10);
            }
            service.destroy();

            // The first request the server saw was for the application data route.
            assertEquals("/v2/store/applications/48231/data", api.takeRequest().getPath());
            View bar = new View(app);
            // applyColor paints the view's background with the primary colour; getAccentColor
            // gives the accent.
            ViewUtil.applyColor(app, data.getApplication(), bar);
            assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) bar.getBackground()).getColor());
            assertEquals(Color.parseColor("#FFC107"), ViewUtil.getAccentColor(app, data.getApplication()));
        } finally {
            api.shutdown();
        }
    }

    /**
     * Sends one request and returns its code, body and, for a replay, " offline " plus X-Show,
     * e.g. "200 {} offline kept". A GET goes without a body; other methods get an empty one, since
     * OkHttp refuses a POST with none.
     */
    private String _call(String method, String url) throws IOException {
        RequestBody body = method.equals("GET") ? null : RequestBody.create(null, "");
        // Paths starting with "/" are put under _host; full URLs go as given.
        try (Response response = _http.newCall(new Request.Builder().url(url.startsWith("/") ? _host + url : url).method(method, body).build()).execute()) {
            String replayed = response.header("X-Telmezo-OfflineCache-Performance") != null ? " offline " + response.header("X-Show") : "";
            return response.code() + " " + response.body().string() + replayed;
        }
    }

    /**
     * The latest captured log whose message holds the text; get() throws when none does, failing
     * the caller.
     */
    private static ShadowLog.LogItem _log(String part) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(part)).reduce((earlier, later) -> later).get();
    }
}
