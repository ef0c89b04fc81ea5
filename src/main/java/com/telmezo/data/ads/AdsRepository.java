/*
 * Builds ad-server requests and hands them to AdsClient, which returns Observables. getConfig and
 * getAudioAds merge the caller's targeting map with client fields into URL query parameters for
 * the "config" and "audio_ad" routes. Their parsers read the entity under "config" or the list
 * under "ads" from the response. trackEvent sends a request to the tracking event's own URL using
 * the event's method. The repository holds only the client and keeps no per-request state.
 */
package com.telmezo.data.ads;

import com.telmezo.data.api.ApiResponseEntityParser;
import com.telmezo.data.api.ApiResponseListParser;
import com.telmezo.data.models.AdConfig;
import com.telmezo.data.models.AudioAd;
import com.telmezo.data.models.AudioAdBanner;
import com.telmezo.data.models.AudioAdEventTracking;
import com.telmezo.data.models.User;
import com.telmezo.data.parsers.AdConfigJsonParser;
import com.telmezo.data.parsers.AudioAdJsonParser;
import com.telmezo.data.util.ObjectUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * Repository of ads-related operations
 */
public class AdsRepository {
    private final AdsClient _ads;

    public AdsRepository(AdsClient ads) {
        _ads = ads;
    }

    public Observable<AdConfig> getConfig(String clientCountry,
                                          HashMap<String, String> targeting) {

        // The caller's targeting entries and client_country are combined by ObjectUtil.merge into
        // one query map.
        HashMap<String, String> params = ObjectUtil.merge(
            targeting,
            ObjectUtil.mapStrings(
                "client_country", clientCountry
            )
        );

        return _ads.request(new AdsClient.RequestBuilder<AdConfig>()
            .get()
            .route("config")
            .urlParams(params)
            .parser(new ApiResponseEntityParser<>(
                AdConfigJsonParser.PARSER,
                "config"))
        );
    }

    public Observable<List<AudioAd>> getAudioAds(User user,
                                                 String appId,
                                                 String clientId,
                                                 String advertisingUUID,
                                                 String clientCountry,
                                                 HashMap<String, String> targeting,
                                                 HashMap<String, String> options) {

        // Targeting, options and client fields go into one query map, and only medium-rectangle
        // image banners are requested. Gender is cut to its first character, so "female" becomes
        // "f". An empty gender string makes substring throw. Without a user, gender and birthday
        // are null.
        HashMap<String, String> params = ObjectUtil.merge(
            targeting,
            options,
            ObjectUtil.mapStrings(
                "banner_sizes", AudioAdBanner.Size.MEDIUM_RECT.toString(),
                "banner_formats", "image",
                "client_country", clientCountry,
                "client_gender", user != null && user.getGender() != null ? user.getGender().substring(0, 1) : null,
                "client_birthday", user != null ? user.getBirthday() : null,
                "client_uuid", clientId,
                "client_android_ad_id", advertisingUUID,
                "client_app_id", appId
            )
        );

        return _ads.request(new AdsClient.RequestBuilder<List<AudioAd>>()
            .get()
            .route("audio_ad")
            .urlParams(params)
            .parser(new ApiResponseListParser<>(
                AudioAdJsonParser.PARSER,
                "ads"))
        );
    }

    public Observable<Void> trackEvent(AudioAdEventTracking event) {
        // The event's URL is passed as the route, and no parser is set. The method defaults to
        // POST when the event carries none.
        return _ads.request(new AdsClient.RequestBuilder<>()
            .method(event.getMethod() != null ? event.getMethod().toString() : "POST")
            .route(event.getUrl())
        );
    }
}
