/*
 * Checks that an EpisodeChaptersManager, on a playback episode change, loads an episode's chapters
 * from a MockWebServer one page at a time, following each page's next_url, and then publishes them
 * once on the chapters-available queue. Responses are queued in order with _page, and the change
 * is published with _change. _await idles the Robolectric main looper until the expected event
 * arrives. The second case checks that a server error publishes nothing, so that a later change
 * starts loading again from the first page.
 */
package com.telmezo.data.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.*;
import com.telmezo.data.locale.LocaleService;
import com.telmezo.data.models.Episode;
import com.telmezo.data.repositories.EpisodeRepository;

import io.reactivex.observers.TestObserver;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EpisodeChaptersManagerTest {
    private final MockWebServer _server = new MockWebServer();
    private final EventBus _bus = new EventBus();
    /**
     * The observer subscribes when the field is initialised, before setUp builds the manager, so
     * it records every event published during a test.
     */
    private final TestObserver<EpisodeChaptersAvailableEvent> _available = _bus.queue(EventQueues.EPISODE_CHAPTERS_AVAILABLE).test();
    private EpisodeChaptersManager _chapters;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; the base URL in setUp and the next_url built in
        // _page both read it back with getPort.
        _server.start(InetAddress.getByName("127.0.0.1"), 0);
        // As in the README
        Context context = RuntimeEnvironment.getApplication();
        PreferencesManager preferences = new PreferencesManager(_bus, context.getSharedPreferences("telmezo", Context.MODE_PRIVATE));
        ApiClient api = new ApiClient(new OkHttpClient(), "http://127.0.0.1:" + _server.getPort(), "MyPlayer/1.0", "48231",
            new LocaleService(context, _bus, preferences), _bus);
        // The manager is built for episode 42, matching the episode in every published change and
        // the /v2/episodes/42/chapters path.
        _chapters = new EpisodeChaptersManager(_bus, new EpisodeRepository(api), new Episode(42));
    }

    @After
    public void tearDown() throws Exception {
        _server.shutdown();
    }

    @Test
    public void everyPageIsLoadedOnceAndTheChapterAtATimeFound() throws Exception {
        // The first page holds two chapters and a next_url to page 2; the second page has a null
        // next_url, so loading should stop after two requests.
        _page("{'id':1,'starts_at':0},{'id':2,'starts_at':60000,'ends_at':100000}", "?page=2");
        _page("{'id':3,'starts_at':120000}", null);
        _change();
        _await(() -> _available.valueCount() == 1);

        // takeRequest returns the earliest recorded request, so only the first page's path is
        // checked here.
        assertEquals("/v2/episodes/42/chapters", _server.takeRequest().getPath());
        assertEquals(2, _server.getRequestCount());
        assertEquals(3, _available.values().get(0).getChapters().size());
        // Worked lookups as asserted: 90000 lies in chapter 2 (60000 to 100000); 59999 is before
        // chapter 2 starts, giving chapter 1, which has no ends_at; 110000 is past chapter 2's end
        // but before chapter 3 starts at 120000, giving null; chapter 3 has no ends_at, so 9000000
        // still falls in it.
        assertEquals(2, _chapters.getEpisodeChapterAtTime(new Episode(42), 90000).getChapterId());
        assertEquals(1, _chapters.getEpisodeChapterAtTime(new Episode(42), 59999).getChapterId());
        assertNull(_chapters.getEpisodeChapterAtTime(new Episode(42), 110000));
        assertEquals(3, _chapters.getEpisodeChapterAtTime(new Episode(42), 9000000).getChapterId());
    }

    @Test
    public void aFailedLoadIsTriedAgainOnTheNextEpisodeChange() throws Exception {
        // Responses are served in order: page 1, a 500 for page 2, then page 1 and page 2 again
        // for the retry.
        _page("{'id':1,'starts_at':3000}", "?page=2");
        _server.enqueue(new MockResponse().setResponseCode(500));
        _page("{'id':1,'starts_at':3000}", "?page=2");
        _page("{'id':2,'starts_at':30000}", null);
        // _change always returns true, so every poll publishes another change until the event
        // arrives; an earlier change hits the 500 and a later one reloads from page 1.
        _await(() -> _change() && _available.valueCount() == 1);

        // Four requests: page 1 and the failed page 2, then both pages again; the event carries
        // only the chapters of the successful round.
        assertEquals(4, _server.getRequestCount());
        // Chapter 1 starts at 3000, so 2999 comes before any chapter and gives null; 30000 falls
        // in chapter 2.
        assertNull(_chapters.getEpisodeChapterAtTime(new Episode(42), 2999));
        assertEquals(2, _chapters.getEpisodeChapterAtTime(new Episode(42), 30000).getChapterId());
    }

    private void _page(String items, String next) {
        // next is a query suffix appended to the chapters path on this server; null writes a JSON
        // null, which marks the last page.
        String nextUrl = next != null ? "'http://127.0.0.1:" + _server.getPort() + "/v2/episodes/42/chapters" + next + "'" : "null";
        // Single quotes keep the Java literals readable and are then swapped for double quotes to
        // form valid JSON, so items cannot carry a real apostrophe.
        _server.enqueue(new MockResponse().setBody(("{'response':{'items':[" + items + "],'next_url':" + nextUrl + "}}").replace('\'', '"')));
    }

    private boolean _change() {
        _bus.publish(EventQueues.PLAYBACK_EPISODE_CHANGE, PlaybackEpisodeChangeEvent.create(new Episode(42)));
        // Returns true so that it can be chained inside an _await condition.
        return true;
    }

    private static void _await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 10 s and fails with "timed out" once the deadline passes;
        // the condition is checked before any idling, so an already-met condition returns at once.
        for (long deadline = System.currentTimeMillis() + 10000; ! done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs whatever has been posted to the main looper, so work delivered there can
            // complete between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
