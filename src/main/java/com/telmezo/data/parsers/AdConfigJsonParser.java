/*
 * Converts the ads configuration between JSON and AdConfig in both directions, using JsonUtil's
 * plain-map helpers. One stateless instance serves as the API response parser, the decoder and the
 * encoder. A null input gives null in either direction.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.api.ApiResponseJsonParser;
import com.telmezo.data.json.JsonDecoder;
import com.telmezo.data.json.JsonEncoder;
import com.telmezo.data.models.AdConfig;
import com.telmezo.data.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config keeps the plain values of its entity; nested objects and arrays are dropped.
 */
public class AdConfigJsonParser extends ApiResponseJsonParser<AdConfig> implements JsonDecoder<AdConfig>, JsonEncoder<AdConfig> {

    /**
     * The instance holds no state, so one object can be shared under all three names.
     */
    public static final AdConfigJsonParser PARSER = new AdConfigJsonParser();
    public static final JsonDecoder<AdConfig> DECODER = PARSER;
    public static final JsonEncoder<AdConfig> ENCODER = PARSER;

    @Override
    public AdConfig parse(JSONObject json) throws JSONException {
        // Delegates to decode, so parsing an API response and decoding a JSON object give the same
        // AdConfig.
        return decode(json);
    }

    @Override
    public AdConfig decode(JSONObject json) throws JSONException {
        return json != null ? new AdConfig(JsonUtil.toPlainHashMap(json)) : null;
    }

    @Override
    public JSONObject encode(AdConfig config) throws JSONException {
        return config != null ? JsonUtil.fromPlainHashMap(config.getValues()) : null;
    }
}
