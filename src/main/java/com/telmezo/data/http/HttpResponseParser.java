/*
 * Turns a successful response's headers and body text into a value; HttpClient emits nothing when
 * it returns null.
 */
package com.telmezo.data.http;

import okhttp3.Headers;

import org.json.JSONException;

public interface HttpResponseParser<T> {
    T parse(Headers headers, String response) throws JSONException;
}
