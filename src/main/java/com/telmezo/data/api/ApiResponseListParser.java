/*
 * Parses a JSON array held in one property of a response object by running an item parser on each
 * element, so any ApiResponseJsonParser can also read lists of its type; DataManager-style entity
 * parsing stays per item.
 */
package com.telmezo.data.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseListParser<T> extends ApiResponseJsonParser<List<T>> {
    private final ApiResponseJsonParser<T> _parser;
    private final String _property;

    public ApiResponseListParser(ApiResponseJsonParser<T> parser, String property) {
        _parser = parser;
        _property = property;
    }

    /**
     * A missing property throws. Items that parse to null are left out.
     */
    @Override
    public List<T> parse(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when the property is missing or not an array.
        JSONArray items = json.getJSONArray(_property);
        List<T> list = new ArrayList<>(items.length());

        for (int i = 0; i < items.length(); i++) {
            // An element that is not an object throws; the list is then not returned at all.
            T item = _parser.parse(items.getJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }
}
