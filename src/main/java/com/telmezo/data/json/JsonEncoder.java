/*
 * Turns a value of type T into one JSON object.
 */
package com.telmezo.data.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonEncoder<T> {
    JSONObject encode(T object) throws JSONException;
}
