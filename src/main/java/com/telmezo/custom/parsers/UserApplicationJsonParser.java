/*
 * Turns the application JSON object into a UserApplication from its primary_color and accent_color
 * strings; DataManager wraps the shared PARSER to read the response's application property.
 */
package com.telmezo.custom.parsers;

import android.graphics.Color;

import com.telmezo.custom.models.UserApplication;
import com.telmezo.data.api.ApiResponseJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApplicationJsonParser extends ApiResponseJsonParser<UserApplication> {

    public static final UserApplicationJsonParser PARSER = new UserApplicationJsonParser();

    /**
     * Colours as #RRGGBB; one that can't be read throws.
     */
    @Override
    public UserApplication parse(JSONObject json) throws JSONException {
        // A null object gives null, which list parsing drops.
        if (json == null) {
            return null;
        }

        try {
            return new UserApplication(
                Color.parseColor(json.getString("primary_color")),
                Color.parseColor(json.getString("accent_color")));
        } catch (IllegalArgumentException e) {
            // Color.parseColor throws IllegalArgumentException on a colour it can't read;
            // rethrowing it as JSONException makes it fail like any other malformed response.
            throw new JSONException("Invalid application colour: " + e.getMessage());
        }
    }
}
