package com.telmezo.data.parsers;

import com.telmezo.data.http.HttpError;
import com.telmezo.data.http.HttpErrorParser;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API's error body, {"error": {"message": "..."}}. A body that isn't one gives an error
 * with the status alone.
 */
public class ApiErrorJsonParser implements HttpErrorParser {

    public static final ApiErrorJsonParser PARSER = new ApiErrorJsonParser();

    @Override
    public HttpError parse(int status, Headers headers, String response) {
        String message = "HTTP " + status;

        try {
            message = new JSONObject(response).getJSONObject("error").getString("message");
        } catch (JSONException e) {
            // Not an API error body
        }

        return new HttpError(status, message);
    }
}
