package com.telmezo.data.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ObjectUtil {
    /**
     * Two nulls count as equal. Otherwise equality is decided by first.equals.
     */
    public static boolean safeEquals(Object first, Object second) {
        if(first == null && second == null) {
            return true;
        }

        if(first == null || second == null) {
            return false;
        }

        return first.equals(second);
    }

    public static HashMap<String, String> merge(HashMap<String, String> first, HashMap<String, String> second) {
        return merge(first, second, null);
    }

    /**
     * Merges the given maps in order, later values override earlier ones; null maps are skipped
     */
    public static HashMap<String, String> merge(HashMap<String, String> first, HashMap<String, String> second, HashMap<String, String> third) {
        // LinkedHashMap keeps insertion order: first's keys come first, and an overridden key
        // keeps its original position.
        HashMap<String, String> result = new LinkedHashMap<>();

        if (first != null) {
            result.putAll(first);
        }

        if (second != null) {
            result.putAll(second);
        }

        if (third != null) {
            result.putAll(third);
        }

        return result;
    }

    /**
     * Builds a map of strings from key/value pairs passed as varargs, null values are removed
     */
    public static HashMap<String, String> mapStrings(Object... params) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        // Only complete key/value pairs are considered
        int pairs = params.length - (params.length % 2);
        for (int i = 0; i < pairs; i += 2) {
            // Keys must be non-null. Duplicate keys keep the last non-null value. For example
            // ("a", 1, "b", null, "c") gives {a=1}: "b" has a null value and "c" has no pair.
            String key = params[i].toString();
            Object value = params[i + 1];
            if (value != null) {
                result.put(key, value.toString());
            }
        }

        return result;
    }
}
