package com.telmezo.data.util;

import android.util.Base64;

public class Base64Util {
    /**
     * Base64 on a single line (NO_WRAP), as SerializationUtil decodes it. Null gives null.
     */
    public static String encode(byte[] bytes) {
        return bytes != null ? Base64.encodeToString(bytes, Base64.NO_WRAP) : null;
    }
}
