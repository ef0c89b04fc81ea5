/*
 * Drives the notification modules through the service's life. Injection supplies the image loader
 * each module is built with. Then each module gets onCreate, every start command, and onDestroy,
 * which runs before the service's own teardown.
 */
package com.telmezo.custom.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telmezo.custom.Application;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.modules.BaseSystemNotificationModule;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;

import javax.inject.Inject;

/**
 * Hosts the system notification modules: each is created with the service, gets every intent
 * sent to it (their actions and dismissals) and is destroyed with it.
 */
public class SystemNotificationsService extends Service {

    /**
     * The playback module posts its notification and takes the foreground under this id.
     */
    private static final int PLAYBACK_NOTIFICATION_ID = 1;

    @Inject
    ImageLoader _imageLoader;

    private BaseSystemNotificationModule[] _modules;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the modules are built, or they would get a null image loader.
        Application.injector().inject(this);

        _modules = new BaseSystemNotificationModule[] {
            new PlaybackSystemNotificationModule(this, PLAYBACK_NOTIFICATION_ID, _imageLoader)
        };

        for (BaseSystemNotificationModule module : _modules) {
            module.onCreate();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (BaseSystemNotificationModule module : _modules) {
            module.onIntent(intent, flags, startId);
        }

        // START_STICKY asks the system to recreate the service after it is killed; the modules may
        // then get a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (BaseSystemNotificationModule module : _modules) {
            module.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is only started.
        return null;
    }
}
