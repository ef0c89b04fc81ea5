/*
 * Builds an ApiPager from a response object by parsing its "items" list with the wrapped parser
 * and reading "next_url".
 */
package com.telmezo.data.api;

import com.telmezo.data.models.ApiPager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponsePagerParser<T>
    extends ApiResponseJsonParser<ApiPager<T>> {

    private final ApiResponseJsonParser<T> _parser;

    public ApiResponsePagerParser(ApiResponseJsonParser<T> parser) {
        _parser = parser;
    }

    @Override
    public ApiPager<T> parse(JSONObject json) throws JSONException {
        // A null object, such as a null entity passed down by ApiResponseEntityParser, yields a
        // null pager.
        if (json == null) {
            return null;
        }

        try {
            ApiPager<T> pager = new ApiPager<>();

            ApiResponseListParser<T> list = new ApiResponseListParser<>(_parser, "items");

            pager.setItems(list.parse(json));
            // isNull is true for both an absent key and a JSON null, so either case gives a null
            // next URL.
            pager.setNextUrl(! json.isNull("next_url") ? json.getString("next_url") : null);

            return pager;
        }
        catch(JSONException e) {
            // Rethrows with a prefixed message. The new exception keeps only the message, not the
            // original cause.
            throw new JSONException("Unable to parse API JSON pager response: " + e.getMessage());
        }
    }
}
