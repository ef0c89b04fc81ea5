/*
 * Dagger component built from ApplicationModule; the notifications service, the playback
 * notification module and the player activity each call their inject method to have their @Inject
 * fields filled.
 */
package com.telmezo.custom;

import com.telmezo.custom.player.PlayerActivity;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    void inject(SystemNotificationsService service);

    void inject(PlaybackSystemNotificationModule module);

    void inject(PlayerActivity activity);
}
