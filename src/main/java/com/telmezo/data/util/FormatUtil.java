/*
 * Formats a Date as an ISO 8601 UTC timestamp, building a new formatter with US locale and UTC
 * zone on each call.
 */
package com.telmezo.data.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtil {
    /**
     * For example 2017-03-01T10:20:30Z.
     */
    public static String formatISODateTimeUTC(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
