package com.telmezo.data.util;

import okio.ByteString;

public class MD5Util {
    /**
     * The MD5 of the UTF-8 text, as 32 lowercase hex digits.
     */
    public static String generateHash(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
