/*
 * String helpers: blank checks, joining values with a separator, decoding a base-36 text form into
 * a string, and reducing text to ASCII.
 */
package com.telmezo.data.util;

import java.text.Normalizer;
import java.util.Collection;

public class StringUtil {
    /**
     * Whitespace-only text counts as empty, so both "  " and null return true.
     */
    public static boolean isEmpty(CharSequence string) {
        return string == null || string.toString().trim().length() == 0;
    }
    /**
     * Null and blank strings are equivalent to each other. Otherwise the comparison is an exact,
     * case-sensitive match.
     */
    public static boolean areEquivalentsStrings(CharSequence a, CharSequence b) {
        if(isEmpty(a) && isEmpty(b)){
            return true;
        }
        if(isEmpty(a) || isEmpty(b)){
            return false;
        }

        return a.toString().equals(b.toString());
    }

    public static String implode(Collection<String> data, String glue) {
        if (data == null || data.size() == 0) return "";

        String str = "";
        for (String that : data) {
            str += that + glue;
        }
        // Each element was followed by glue, so the trailing copy is cut off: {"a","b"} with ","
        // gives "a,b," and then "a,b".
        str = str.substring(0, str.length() - glue.length());

        return str;
    }

    public static String implode(Object[] data, String glue) {
        if (data == null || data.length == 0) return "";

        String str = "";
        for (Object that : data) {
            str += ((that instanceof String) ? that : that.toString()) + glue;
        }
        str = str.substring(0, str.length() - glue.length());

        return str;
    }

    public static String deobfuscate(String result) {
        byte data[] = new byte[result.length() / 2];
        int index = 0;
        int offset = 0;

        while (index < result.length()) {
            // Each group of four base-36 characters yields one byte. The input length must be a
            // multiple of four, or substring throws.
            int dec = Integer.parseInt(result.substring(index, index + 4), 36);
            data[offset++] = (byte) ((dec / 256 + dec % 256 - 254) / 2);

            index += 4;
        }

        return new String(data, 0, offset);
    }

    public static String toAscii(String str) {
        // NFD splits accented letters into a base letter and a combining mark, and the regex
        // strips the non-ASCII mark, so "é" becomes "e". Null or blank input is returned
        // unchanged.
        return isEmpty(str) ? str : Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\x00-\\x7F]", "");
    }
}
