/*
 * Sends ApiClient requests to a local MockWebServer. It checks the path a route resolves to, the
 * headers each request carries, and how a request's own token and the background flag change them.
 * It also checks when a 401 publishes an auth invalidation on the shared EventBus, and how a null
 * or missing entity is reported. Every request comes from _chapter, which parses the chapter key
 * under response.
 */
package com.telmezo.data.api;

import static org.junit.Assert.*;

import android.content.Context;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.*;
import com.telmezo.data.http.HttpError;
import com.telmezo.data.locale.LocaleService;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.EpisodeChapter;
import com.telmezo.data.parsers.EpisodeChapterJsonParser;
import com.telmezo.data.util.ObjectUtil;

import io.reactivex.observers.TestObserver;

import java.net.InetAddress;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;

import org.json.JSONException;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final MockWebServer _server = new MockWebServer();
    private final EventBus _bus = new EventBus();
    private ApiClient _api;

    @Before
    public void setUp() throws Exception {
        _server.start(InetAddress.getByName("127.0.0.1"), 0);
        Context context = RuntimeEnvironment.getApplication();
        _api = new ApiClient(new OkHttpClient(), "http://127.0.0.1:" + _server.getPort(), "Player/1.0", "48231",
            new LocaleService(context, _bus, new PreferencesManager(_bus, context.getSharedPreferences("api", 0))), _bus);
        // The client-wide token: requests without their own token send it as Bearer client.
        _api.setApiToken(new ApiToken("client"));
    }

    @After
    public void tearDown() throws Exception {
        _server.shutdown();
    }

    @Test
    public void aRequestGoesToItsRouteWithTheFourHeadersAndGivesTheEntity() throws Exception {
        _server.enqueue(new MockResponse().setBody("{\"response\":{\"chapter\":{\"id\":5,\"starts_at\":0}}}"));

        // episode_id fills the route's path while page stays a query parameter, giving
        // /v2/episodes/7/chapters?page=2.
        assertEquals(5, _api.request(_chapter().urlParams(ObjectUtil.mapStrings("episode_id", 7, "page", 2))).blockingFirst().getChapterId());
        RecordedRequest sent = _server.takeRequest();
        assertEquals("/v2/episodes/7/chapters?page=2", sent.getPath());
        assertEquals("interaction=fg", sent.getHeader("X-Telmezo-Client"));
        assertEquals("48231", sent.getHeader("X-Telmezo-App"));
        assertEquals("en_US", sent.getHeader("X-Telmezo-Culture"));
        assertEquals("Bearer client", sent.getHeader("Authorization"));
    }

    @Test
    public void aRequestsOwnTokenWinsAndOnlyA401OnTheClientsTokenInvalidatesIt() throws Exception {
        // Subscribed before any request so that every invalidation event is counted.
        TestObserver<AuthInvalidationEvent> invalidations = _bus.queue(EventQueues.AUTH_INVALIDATION).test();

        _server.enqueue(new MockResponse().setResponseCode(401));
        // A 401 on a request's own token fails with that status but publishes no invalidation.
        assertEquals(401, _error(_chapter().auth(new ApiToken("own")).background(true)).getStatus());
        RecordedRequest sent = _server.takeRequest();
        assertEquals("Bearer own", sent.getHeader("Authorization"));
        assertEquals("interaction=bg", sent.getHeader("X-Telmezo-Client"));
        invalidations.assertValueCount(0);

        _server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\":{\"message\":\"Token expired\"}}"));
        // The message is taken from error.message in the body, and this 401 on the client's token
        // publishes exactly one invalidation.
        assertEquals("Token expired", _error(_chapter()).getMessage());
        invalidations.assertValueCount(1);
    }

    @Test
    public void aNullEntityGivesNothingAndAMissingOneFails() throws Exception {
        _server.enqueue(new MockResponse().setBody("{\"response\":{\"chapter\":null}}"));
        _server.enqueue(new MockResponse().setBody("{\"response\":{}}"));

        // A JSON null entity completes without a value instead of failing.
        _api.request(_chapter()).test().assertNoValues().assertComplete();
        // A missing chapter key fails with JSONException instead.
        assertTrue(_api.request(_chapter()).test().errors().get(0) instanceof JSONException);
    }

    private static ApiClient.RequestBuilder<EpisodeChapter> _chapter() {
        // GET on episode_chapters for episode 7, parsed from the chapter key of response.
        return new ApiClient.RequestBuilder<EpisodeChapter>().get().route("episode_chapters")
            .urlParams(ObjectUtil.mapStrings("episode_id", 7)).parser(new ApiResponseEntityParser<>(EpisodeChapterJsonParser.PARSER, "chapter"));
    }

    private HttpError _error(ApiClient.RequestBuilder<EpisodeChapter> request) {
        // Takes the first error straight after subscribing, so it assumes the request has ended by
        // then; any error other than HttpError throws ClassCastException.
        return (HttpError) _api.request(request).test().errors().get(0);
    }
}
