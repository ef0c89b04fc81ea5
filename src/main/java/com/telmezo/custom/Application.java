package com.telmezo.custom;

import android.content.Intent;

import com.telmezo.custom.system.SystemNotificationsService;

/**
 * Builds the object graph and starts the system notifications service.
 */
public class Application extends android.app.Application {

    private static ApplicationComponent _injector;

    /**
     * The object graph, set once the application is created.
     */
    public static ApplicationComponent injector() {
        return _injector;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        _injector = DaggerApplicationComponent.builder()
            .applicationModule(new ApplicationModule(this))
            .build();

        startService(new Intent(this, SystemNotificationsService.class));
    }
}
