/*
 * Takes one named property of the API response object and passes it to a wrapped parser.
 */
package com.telmezo.data.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseEntityParser<T> extends ApiResponseJsonParser<T> {
    private final ApiResponseJsonParser<T> _parser;
    private final String _property;

    public ApiResponseEntityParser(ApiResponseJsonParser<T> parser, String property) {
        _parser = parser;
        _property = property;
    }

    @Override
    public T parse(JSONObject json) throws JSONException {
        // A missing key throws. A key present with a JSON null, such as {"config": null}, passes
        // null to the wrapped parser, which must accept it.
        if (! json.has(_property)) {
            throw new JSONException("Unable to find the entity with the given name: " + _property);
        }

        return _parser.parse(! json.isNull(_property) ? json.getJSONObject(_property) : null);
    }
}
