/*
 * Builds an AudioAd from the API's ad object. audio_url is required, and getString throws
 * JSONException without it. The banners and tracking_events arrays are decoded element by element
 * through JsonUtil.fromJSONArray: banners with a private decoder, tracking events with the shared
 * AudioAdEventTrackingJsonParser decoder.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.api.ApiResponseJsonParser;
import com.telmezo.data.json.JsonDecoder;
import com.telmezo.data.models.AudioAd;
import com.telmezo.data.models.AudioAdBanner;
import com.telmezo.data.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad: its audio URL, its banners and its tracking events. Banners or events that can't be read
 * are left out.
 */
public class AudioAdJsonParser extends ApiResponseJsonParser<AudioAd> {

    public static final AudioAdJsonParser PARSER = new AudioAdJsonParser();

    private static final JsonDecoder<AudioAdBanner> BANNER_DECODER = new JsonDecoder<AudioAdBanner>() {
        @Override
        public AudioAdBanner decode(JSONObject json) throws JSONException {
            // size becomes null when it is missing or JSON null. A banner without image_url makes
            // getString throw JSONException.
            return new AudioAdBanner(! json.isNull("size") ? json.getString("size") : null, json.getString("image_url"));
        }
    };

    @Override
    public AudioAd parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        return new AudioAd(
            json.getString("audio_url"),
            JsonUtil.fromJSONArray(json.optJSONArray("banners"), BANNER_DECODER),
            JsonUtil.fromJSONArray(json.optJSONArray("tracking_events"), AudioAdEventTrackingJsonParser.DECODER));
    }
}
