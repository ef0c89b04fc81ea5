package com.telmezo.custom.system.modules;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.SystemNotificationHelper;
import com.telmezo.custom.system.SystemNotificationImageLoader;
import com.telmezo.custom.system.SystemNotificationsService;

/**
 * One notification of the service, under its own id. Its large icon is the last image loaded
 * for it (the default image at first), and its delete intent comes back to the service as a
 * dismissal.
 */
public abstract class BaseSystemNotificationModule {

    private final SystemNotificationsService _service;
    private final int _notificationId;
    private final NotificationManagerCompat _manager;
    private final SystemNotificationImageLoader _notificationImageLoader;

    private boolean _visible;

    public BaseSystemNotificationModule(SystemNotificationsService service, int notificationId, ImageLoader imageLoader, int defaultImageRes) {
        _service = service;
        _notificationId = notificationId;
        _manager = NotificationManagerCompat.from(service);
        _notificationImageLoader = new SystemNotificationImageLoader(service, imageLoader, _manager, notificationId,
            BitmapFactory.decodeResource(service.getResources(), defaultImageRes));
        _visible = false;
    }

    public void onCreate() {
        // nothing
    }

    public void onIntent(Intent intent, int flags, int startId) {
        if (SystemNotificationHelper.hasBeenDismissed(intent, _notificationId)) {
            _visible = false;
        }
    }

    public void onDestroy() {
        exitForeground(true);
    }

    public SystemNotificationsService getService() {
        return _service;
    }

    public Class<? extends Service> getServiceClass() {
        return _service.getClass();
    }

    public Resources getResources() {
        return _service.getResources();
    }

    /**
     * Whether the notification is shown: posted, and neither removed nor dismissed since.
     */
    public boolean isVisible() {
        return _visible;
    }

    /**
     * Posts the notification, then loads its image, which reposts it once ready.
     */
    public void show(NotificationCompat.Builder builder, String imageUrl) {
        _manager.notify(_notificationId, _build(builder));
        _visible = true;

        _notificationImageLoader.load(imageUrl, builder);
    }

    /**
     * Posts the notification as the service's foreground one.
     */
    public void enterForeground(NotificationCompat.Builder builder, String imageUrl) {
        _service.startForeground(_notificationId, _build(builder));
        _visible = true;

        _notificationImageLoader.load(imageUrl, builder);
    }

    /**
     * Leaves the foreground, keeping the notification unless told to remove it.
     */
    public void exitForeground(boolean removeNotification) {
        _service.stopForeground(removeNotification);

        if (removeNotification) {
            _notificationImageLoader.cancel();
            _manager.cancel(_notificationId);
            _visible = false;
        }
    }

    private Notification _build(NotificationCompat.Builder builder) {
        builder.setDeleteIntent(SystemNotificationHelper.createDismissIntent(_service, _notificationId))
            .setLargeIcon(_notificationImageLoader.getLastImage());

        return builder.build();
    }
}
