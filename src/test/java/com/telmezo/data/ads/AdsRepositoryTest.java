/*
 * Runs AdsRepository against a local MockWebServer and checks the query strings it builds for
 * config and audio-ad requests, how tracking events are sent, and how the ad config is kept in
 * SharedPreferences. Responses are queued in the order the calls are made. _sent reads back one
 * recorded request per call, so each assertion must follow the call it checks. Ad and tracking
 * URLs point at the same server, so report jobs can be observed as further requests.
 */
package com.telmezo.data.ads;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.telmezo.data.ads.jobs.AudioAdReportEvent;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.http.HttpError;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.*;
import com.telmezo.data.parsers.*;
import com.telmezo.data.util.ObjectUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.*;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdsRepositoryTest {
    private final MockWebServer _server = new MockWebServer();
    private String _base;
    private AdsRepository _ads;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and _base is built from it afterwards so every
        // URL in the tests reaches this server.
        _server.start(InetAddress.getByName("127.0.0.1"), 0);
        _base = "http://127.0.0.1:" + _server.getPort();
        _ads = new AdsRepository(new AdsClient(new OkHttpClient(), _base, "Player/1.0"));
    }

    @After
    public void tearDown() throws IOException {
        _server.shutdown();
    }

    @Test
    public void theConfigIsKeptAndAnAudioAdFetchedWhoseEventItsJobReports() throws Exception {
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("ads", 0);
        PreferencesManager preferences = new PreferencesManager(new EventBus(), stored);
        _server.enqueue(new MockResponse().setBody("{\"response\":{\"config\":{\"interval\":300}}}"));
        _server.enqueue(new MockResponse().setBody("{\"response\":{\"ads\":[{\"audio_url\":\"" + _base + "/ad.mp3\",\"tracking_events\":[{\"url\":\"" + _base + "/seen\"}]}]}}"));
        // Empty reply for the tracking request that the report job makes.
        _server.enqueue(new MockResponse());

        preferences.setAdConfig(_ads.getConfig("IT", ObjectUtil.mapStrings("genre", "news")).blockingFirst());
        // The config request carries the country and the extra map as query parameters.
        assertEquals("[/v2/config, client_country=IT, genre=news]", _sent());
        assertEquals("{interval=300}", preferences.getAdConfig().getValues().toString());

        User user = new User(1).setGender("female").setBirthday("1990-04-01");
        AudioAd ad = _ads.getAudioAds(user, "48231", "install-1", "adid-1", "IT", ObjectUtil.mapStrings("genre", "news"), ObjectUtil.mapStrings("slot", "pre")).blockingFirst().get(0);
        // The client adds banner_formats and banner_sizes to the passed values, and the gender
        // female is sent as f.
        assertEquals("[/v2/ads/listen, banner_formats=image, banner_sizes=300x250, client_android_ad_id=adid-1, client_app_id=48231, client_birthday=1990-04-01,"
            + " client_country=IT, client_gender=f, client_uuid=install-1, genre=news, slot=pre]", _sent());
        assertEquals(_base + "/ad.mp3", ad.getAudioUrl());

        // The tracking event names no method, yet the request arrives as POST.
        new AudioAdReportEvent(_ads, "ad-1", ad.getTrackingEvents().get(0)).execute().blockingSubscribe();
        assertEquals("POST /seen HTTP/1.1", _server.takeRequest().getRequestLine());

        // A stored value that isn't valid JSON makes getAdConfig return null and removes the key.
        stored.edit().putString("spAdsConfig", "{broken").commit();
        assertNull(preferences.getAdConfig());
        assertNull(stored.getString("spAdsConfig", null));
    }

    @Test
    public void requestsAndReportJobsKeepTheirRules() throws Exception {
        _server.enqueue(new MockResponse().setBody("{\"response\":{\"ads\":[]}}"));
        _server.enqueue(new MockResponse());
        // The country argument wins over a client_country in the extra map, and a null user,
        // install id and ad id leave their parameters out, as the next line shows.
        assertEquals(0, _ads.getAudioAds(null, "48231", null, null, "ES", null, ObjectUtil.mapStrings("client_country", "US")).blockingFirst().size());
        assertEquals("[/v2/ads/listen, banner_formats=image, banner_sizes=300x250, client_app_id=48231, client_country=ES]", _sent());
        _ads.trackEvent(new AudioAdEventTracking("complete", "GET", _base + "/done")).blockingSubscribe();
        assertEquals("GET /done HTTP/1.1", _server.takeRequest().getRequestLine());

        // Building, serialising or keying a job needs no repository.
        AudioAdReportEvent job = new AudioAdReportEvent(null, "ad-1", new AudioAdEventTracking("start", null, _base + "/1"));
        AudioAdReportEvent back = AudioAdReportEvent.fromPayload(null, new JSONObject(job.toPayload().toString()));
        assertEquals(job.toPayload().toString(), back.toPayload().toString());
        assertEquals(job.getKey(), back.getKey());
        // Jobs that differ only by tracking URL get different keys.
        assertNotEquals(job.getKey(), new AudioAdReportEvent(null, "ad-1", new AudioAdEventTracking("start", null, _base + "/2")).getKey());
        // An empty event object cannot be rebuilt, so fromPayload returns null.
        assertNull(AudioAdReportEvent.fromPayload(null, new JSONObject("{\"identifier\":\"ad-1\",\"event\":{}}")));
        // Network failures and 503 are retried, while a 404 or a parse error is not.
        assertTrue(job.shouldRetry(new IOException("refused")) && job.shouldRetry(new HttpError(503, "down")));
        assertFalse(job.shouldRetry(new HttpError(404, "gone")) || job.shouldRetry(new JSONException("bad")));
    }

    @Test
    public void jsonNullsFromTheParsersMeanNoValue() throws Exception {
        _server.enqueue(new MockResponse().setBody("{\"response\":{\"ads\":[]}}"));
        _server.enqueue(new MockResponse());
        User user = UserJsonParser.PARSER.parse(new JSONObject("{\"id\":1,\"gender\":null,\"birthday\":null}"));
        _ads.getAudioAds(user, "48231", null, null, "IT", null, null).blockingFirst();
        // Gender and birthday parsed from JSON nulls add no parameters.
        assertEquals("[/v2/ads/listen, banner_formats=image, banner_sizes=300x250, client_app_id=48231, client_country=IT]", _sent());

        _ads.trackEvent(AudioAdEventTrackingJsonParser.DECODER.decode(new JSONObject("{\"method\":null,\"url\":\"" + _base + "/seen\"}"))).blockingSubscribe();
        // A JSON null method falls back to POST, as a missing one does in the first test.
        assertEquals("POST /seen HTTP/1.1", _server.takeRequest().getRequestLine());
    }

    private String _sent() throws InterruptedException {
        // Splits the path on ? and & and sorts the pieces, so parameter order doesn't matter; the
        // bare path sorts first because / precedes letters, e.g.
        // /v2/config?genre=news&client_country=IT gives [/v2/config, client_country=IT,
        // genre=news].
        return new TreeSet<>(Arrays.asList(_server.takeRequest().getPath().split("[?&]"))).toString();
    }
}
