/*
 * Sets up each test with an EpisodeManager whose repository reaches a MockWebServer over HTTP and
 * whose RealtimeClient connects to a RealtimeRelay. startServers builds these before each test,
 * and stopServers closes the relay first, then the HTTP server. Subclasses queue HTTP responses on
 * _server, push realtime events with trigger, poll with await and build message payloads with
 * message.
 */
package com.telmezo.data.managers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.locale.LocaleService;
import com.telmezo.data.realtime.RealtimeClient;
import com.telmezo.data.repositories.EpisodeRepository;
import com.telmezo.stubs.RealtimeRelay;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * An EpisodeManager joined as the app joins it: the API on a MockWebServer, the realtime client on
 * the relay, both on 127.0.0.1.
 */
public abstract class EpisodeFixture {
    protected final MockWebServer _server = new MockWebServer();
    protected final RealtimeRelay _relay = new RealtimeRelay();
    protected final EventBus _bus = new EventBus();
    /**
     * The same UserManager is handed to the manager, so a test can switch the logged user at any
     * point and the manager sees it.
     */
    protected final UserManager _users = new UserManager();
    protected EpisodeManager _episodes;

    @Before
    public void startServers() throws Exception {
        _server.start(InetAddress.getByName("127.0.0.1"), 0);
        _relay.start();
        Context context = RuntimeEnvironment.getApplication();
        PreferencesManager preferences = new PreferencesManager(_bus, context.getSharedPreferences("test", Context.MODE_PRIVATE));
        // url("/") ends in a slash, which is stripped so that the API base URL has no trailing
        // slash.
        ApiClient api = new ApiClient(new OkHttpClient(), _server.url("/").toString().replaceAll("/$", ""), "Test/1.0", "48231",
            new LocaleService(context, _bus, preferences), _bus);
        // The realtime client is pointed at the port the relay actually bound.
        _episodes = new EpisodeManager(_bus, new EpisodeRepository(api), new RealtimeClient("key", "127.0.0.1", _relay.getPort(), false), _users);
    }

    @After
    public void stopServers() throws Exception {
        _relay.stop();
        _server.shutdown();
    }

    protected void trigger(String channel, String event, String data) {
        // Waits up to 10 s for the client's subscription, because the relay sends only to current
        // subscribers and an event triggered earlier would be lost.
        assertTrue(_relay.awaitSubscribed(channel, 10000));
        _relay.trigger(channel, event, data);
    }

    // Idles the main looper until done, for at most 10 s.
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Unlike the loop in the chapters test, this one idles the looper before each check and
        // polls every 5 ms.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Builds a message payload for episode 42; for example, message(1, 5, "mine") has id 1, author
     * 5 and local_id "mine".
     */
    protected static String message(long id, long authorId, String localId) {
        return "{\"id\":" + id + ",\"episode_id\":42,\"text\":\"hi\",\"local_id\":\"" + localId + "\",\"author\":{\"id\":" + authorId + "}}";
    }
}
