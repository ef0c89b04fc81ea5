/*
 * Base for API parsers: it parses the raw body as JSON and gives its "response" object to the
 * subclass, ignoring the headers.
 */
package com.telmezo.data.api;

import com.telmezo.data.http.HttpResponseParser;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponseJsonParser<T> implements HttpResponseParser<T> {

    @Override
    public T parse(Headers headers, String response) throws JSONException {
        return parse(response);
    }

    public T parse(String raw) throws JSONException {
        JSONObject response = new JSONObject(raw);

        // Throws JSONException when "response" is absent or is not an object.
        return this.parse(response.getJSONObject("response"));
    }

    public abstract T parse(JSONObject json) throws JSONException;
}
