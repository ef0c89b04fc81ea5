/*
 * Parses a user object from the API into a User in one chained expression;
 * EpisodeMessageJsonParser reuses it for a message's author.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.api.ApiResponseJsonParser;
import com.telmezo.data.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonParser extends ApiResponseJsonParser<User> {

    public static final UserJsonParser PARSER = new UserJsonParser();

    /**
     * The id is required; the other fields are null or false when missing.
     */
    @Override
    public User parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // isNull is true for both a missing key and JSON null, so either gives null. org.json's
        // optBoolean also accepts the strings "true" and "false", and any other value gives false.
        return new User(json.getLong("id"))
            .setFullname(! json.isNull("fullname") ? json.getString("fullname") : null)
            .setSiteUrl(! json.isNull("site_url") ? json.getString("site_url") : null)
            .setImageOriginalUrl(! json.isNull("image_original_url") ? json.getString("image_original_url") : null)
            .setGender(! json.isNull("gender") ? json.getString("gender") : null)
            .setBirthday(! json.isNull("birthday") ? json.getString("birthday") : null)
            .setVerified(json.optBoolean("verified", false))
            .setPro(json.optBoolean("pro", false));
    }
}
