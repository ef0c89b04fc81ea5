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

        return new User(json.getLong("id"))
            .setFullname(json.optString("fullname", null))
            .setSiteUrl(json.optString("site_url", null))
            .setImageOriginalUrl(json.optString("image_original_url", null))
            .setGender(json.optString("gender", null))
            .setBirthday(json.optString("birthday", null))
            .setVerified(json.optBoolean("verified", false))
            .setPro(json.optBoolean("pro", false));
    }
}
