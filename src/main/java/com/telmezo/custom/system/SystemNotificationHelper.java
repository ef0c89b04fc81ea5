/*
 * Builds the dismiss intent for a system notification and reads it back: createDismissIntent wraps
 * the dismiss action for SystemNotificationsService in a service PendingIntent that carries the
 * notification id, and the readers let the service recognise that action and recover the id.
 */
package com.telmezo.custom.system;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public abstract class SystemNotificationHelper {

    public static PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent intent = new Intent("com.telmezo.custom.prod.app_c_48231.SystemNotificationsService.ACTION_DISMISS", null, context, SystemNotificationsService.class);

        return createPendingIntent(context, notificationId, intent);
    }

    public static PendingIntent createPendingIntent(Context context, int notificationId, Intent intent) {
        intent.putExtra("notification_id", notificationId);

        // The notification id is also the request code, so each notification gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        return PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int getSystemNotificationId(Intent intent) {
        // A null intent or a missing extra both give 0.
        return intent != null ? intent.getIntExtra("notification_id", 0) : 0;
    }

    public static boolean hasBeenDismissed(Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        return "com.telmezo.custom.prod.app_c_48231.SystemNotificationsService.ACTION_DISMISS".equals(action);
    }

    public static boolean hasBeenDismissed(Intent intent, int notificationId) {
        // True only when the action is dismiss and the id matches.
        return hasBeenDismissed(intent) && getSystemNotificationId(intent) == notificationId;
    }
}
