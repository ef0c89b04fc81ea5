/*
 * Builds a value of type T from one JSON object.
 */
package com.telmezo.data.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonDecoder<T> {
    T decode(JSONObject json) throws JSONException;
}
