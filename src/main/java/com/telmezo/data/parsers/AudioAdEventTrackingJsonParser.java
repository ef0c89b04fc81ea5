/*
 * Reads and writes one ad tracking entry as a JSON object with event, method and url keys. A
 * single stateless instance is both the decoder and the encoder. AudioAdJsonParser uses it for
 * each element of tracking_events.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.json.JsonDecoder;
import com.telmezo.data.json.JsonEncoder;
import com.telmezo.data.models.AudioAdEventTracking;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAdEventTrackingJsonParser implements JsonDecoder<AudioAdEventTracking>, JsonEncoder<AudioAdEventTracking> {

    public static final AudioAdEventTrackingJsonParser DECODER = new AudioAdEventTrackingJsonParser();
    /**
     * The same object as DECODER, exposed under a second name.
     */
    public static final AudioAdEventTrackingJsonParser ENCODER = DECODER;

    /**
     * The url is required; event and method may be missing.
     */
    @Override
    public AudioAdEventTracking decode(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // isNull is true for both a missing key and JSON null, so either gives a null event or
        // method. A missing url makes getString throw JSONException.
        return new AudioAdEventTracking(
            ! json.isNull("event") ? json.getString("event") : null,
            ! json.isNull("method") ? json.getString("method") : null,
            json.getString("url"));
    }

    @Override
    public JSONObject encode(AudioAdEventTracking event) throws JSONException {
        if (event == null) {
            return null;
        }

        // In org.json, putting a null value removes the key, so a null event or method is left out
        // of the output and decode reads it back as null.
        return new JSONObject()
            .put("event", event.getEvent())
            .put("method", event.getMethod())
            .put("url", event.getUrl());
    }
}
