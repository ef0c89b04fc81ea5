/*
 * Shows a short toast from a string resource id or from text, and discards any Throwable raised
 * while doing so.
 */
package com.telmezo.data.util;

import android.content.Context;
import android.widget.Toast;

public class NotificationUtil {
    public static void notify(Context context, int id) {
        notify(context, context.getString(id));
    }

    public static void notify(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        } catch (Throwable e) {
            // Do nothing.
        }
    }
}
