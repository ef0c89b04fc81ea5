/*
 * Converts between org.json objects and Java maps and lists, in both directions. Flat string maps
 * copy scalar values only, while maps of lists and lists themselves run each element through a
 * JsonDecoder or JsonEncoder. An optional KeyTransformer renames each key as it is copied. A null
 * input gives null rather than an empty result, and elements whose encoding or decoding throws are
 * dropped.
 */
package com.telmezo.data.util;

import com.telmezo.data.json.JsonDecoder;
import com.telmezo.data.json.JsonEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Keys are kept exactly as they appear in the JSON.
     */
    public static HashMap<String, String> toPlainHashMap(JSONObject json) throws JSONException {
        return toPlainHashMap(json, null);
    }

    public static HashMap<String, String> toPlainHashMap(JSONObject json, KeyTransformer keyTransformer) throws JSONException {
        HashMap<String, String> map = null;

        if (json != null) {
            map = new HashMap<>();

            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // A JSON null becomes a Java null here, so the filter below skips that key.
                Object value = json.isNull(key) ? null : json.get(key);

                // We've to consider plain values only
                if (value != null && !(value instanceof JSONArray) && !(value instanceof JSONObject)) {
                    // Non-null numbers and booleans are kept through toString, so 3 becomes "3"
                    // and true becomes "true". The transformer runs only on keys that are kept,
                    // and if two keys transform to the same name, the one iterated later
                    // overwrites the other.
                    if(keyTransformer != null) {
                        key = keyTransformer.transform(key);
                    }

                    map.put(key, value.toString());
                }
            }
        }

        return map;
    }

    /**
     * Every value must be a JSON array, because getJSONArray throws on anything else and that
     * aborts the whole conversion. Keys whose list ends up empty are left out, including lists
     * where every element failed to decode.
     */
    public static <T> HashMap<String, List<T>> toObjectListHashMap(JSONObject json, JsonDecoder<T> decoder, KeyTransformer keyTransformer) throws JSONException {
        HashMap<String, List<T>> map = null;

        if (json != null) {
            map = new HashMap<>();

            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                List<T> value = fromJSONArray(json.getJSONArray(key), decoder);

                if (value.size() > 0) {
                    if(keyTransformer != null) {
                        key = keyTransformer.transform(key);
                    }

                    map.put(key, value);
                }
            }
        }

        return map;
    }

    public static JSONObject fromPlainHashMap(Map<String, String> map) throws JSONException {
        return fromPlainHashMap(map, null);
    }

    public static JSONObject fromPlainHashMap(Map<String, String> map, KeyTransformer keyTransformer) throws JSONException {
        JSONObject json = null;

        if (map != null) {
            json = new JSONObject();

            for (String key : map.keySet()) {
                // A null map value is passed straight to put, and org.json's put removes the key
                // in that case instead of storing a null.
                json.put(keyTransformer != null ? keyTransformer.transform(key) : key, map.get(key));
            }
        }

        return json;
    }

    public static <T> JSONObject fromObjectListHashMap(Map<String, List<T>> map, JsonEncoder<T> encoder, KeyTransformer keyTransformer) throws JSONException {
        JSONObject json = null;

        if (map != null) {
            json = new JSONObject();

            for (String key : map.keySet()) {
                // A null list gives a null array from toJSONArray, which is passed to put like any
                // other value.
                json.put(keyTransformer != null ? keyTransformer.transform(key) : key, toJSONArray(map.get(key), encoder));
            }
        }

        return json;
    }

    public static JSONArray toJSONArray(String[] strings) throws JSONException {
        // A null array gives null, not an empty JSON array.
        return strings == null ? null : new JSONArray(Arrays.asList(strings));
    }

    /**
     * Elements whose encoder throws or returns null are skipped, so the array can be shorter than
     * the list.
     */
    public static <T> JSONArray toJSONArray(List<T> list, JsonEncoder<T> encoder) throws JSONException {
        JSONArray json = null;

        if (list != null) {
            List<JSONObject> elements = new LinkedList<>();
            for (T e : list) {
                try {
                    JSONObject element = encoder.encode(e);
                    if (element != null) {
                        elements.add(element);
                    }
                } catch (JSONException error) {
                    // Do nothing but ignore the element
                }
            }

            json = new JSONArray(elements);
        }

        return json;
    }

    public static <T> List<T> fromJSONArray(JSONArray json, JsonDecoder<T> decoder) {
        List<T> list = null;

        if (json != null) {
            // Sized to the array length. Entries that are not JSON objects make getJSONObject
            // throw and are skipped in the same way as entries that fail to decode.
            list = new ArrayList<>(json.length());
            for (int i = 0; i < json.length(); i++) {
                try {
                    T element = decoder.decode(json.getJSONObject(i));
                    if (element != null) {
                        list.add(element);
                    }
                }
                catch (JSONException error) {
                    // Do nothing but ignore the element
                }
            }
        }

        return list;
    }

    /**
     * A null array gives an empty String array rather than null. An exception from getString
     * propagates to the caller.
     */
    public static String[] toStringArray(JSONArray json) throws JSONException {
        String[] strings;

        if (json == null) {
            strings = new String[]{};

        } else {
            strings = new String[json.length()];
            for (int i = 0; i < json.length(); i++) {
                strings[i] = json.getString(i);
            }
        }

        return strings;
    }

    /**
     * Any exception gives null, including the NullPointerException raised when the encoder returns
     * null.
     */
    public static <T> String safeJsonEncode(T data, JsonEncoder<T> encoder) {
        String json = null;
        try {
            json = encoder.encode(data).toString();
        } catch (Exception e) {
            // Do nothing
        }

        return json;
    }

    /**
     * A null or malformed string makes the JSONObject constructor throw, so the result is null.
     */
    public static <T> T safeJsonDecode(String json, JsonDecoder<T> decoder) {
        T data = null;
        try {
            data = decoder.decode(new JSONObject(json));
        } catch (Exception e) {
            // Do nothing
        }

        return data;
    }

    /**
     * Implementations must return a key for every input. The returned key replaces the original in
     * both directions of conversion.
     */
    public interface KeyTransformer {
        String transform(String key);
    }
}
