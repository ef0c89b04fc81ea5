/*
 * Supplies one instance each of the app's shared services to the Dagger component, all built from
 * the context given at construction. Providers take their dependencies as parameters, so Dagger
 * builds the event bus before the preferences, the preferences before the locale service, and the
 * HTTP client, locale service and bus before the API client that the data manager needs. The API
 * client and the data manager read the same app id resource.
 */
package com.telmezo.custom;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.playback.PlaybackMediaSessionManager;
import com.telmezo.custom.prod.app_c_48231.R;
import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.LoggingInterceptor;
import com.telmezo.data.api.OfflineCacheInterceptor;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.locale.LocaleService;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.playback.PlaybackManager;

import java.io.File;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;

/**
 * The app's singletons. Addresses and ids are the settings in the string resources.
 */
@Module
public class ApplicationModule {
    /**
     * Used for the default shared preferences, the cache directory, the string resources and the
     * media session.
     */
    private final Context _context;

    public ApplicationModule(Context context) {
        _context = context;
    }

    @Provides
    @Singleton
    EventBus provideEventBus() {
        return new EventBus();
    }

    @Provides
    @Singleton
    PreferencesManager providePreferencesManager(EventBus bus) {
        return new PreferencesManager(bus, PreferenceManager.getDefaultSharedPreferences(_context));
    }

    @Provides
    @Singleton
    LocaleService provideLocaleService(EventBus bus, PreferencesManager preferences) {
        return new LocaleService(_context, bus, preferences);
    }

    /**
     * The logging interceptor comes first, so it sees what the offline cache replays.
     */
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        // Responses are kept in an offline directory under the app's cache directory.
        return new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor())
            .addInterceptor(new OfflineCacheInterceptor(new File(_context.getCacheDir(), "offline")))
            .build();
    }

    @Provides
    @Singleton
    ApiClient provideApiClient(OkHttpClient http, LocaleService locale, EventBus bus) {
        // The base URL, user agent and app id come from string resources, so each build sets them
        // through its resources and not in code.
        return new ApiClient(http, _context.getString(R.string.api_base_url), _context.getString(R.string.user_agent), _context.getString(R.string.app_id), locale, bus);
    }

    @Provides
    @Singleton
    DataManager provideDataManager(ApiClient api) {
        // Building the data manager starts its request at once, through the API client provided
        // above.
        return new DataManager(api, _context.getString(R.string.app_id));
    }

    @Provides
    @Singleton
    PlaybackManager providePlaybackManager(EventBus bus, PreferencesManager preferences) {
        return new PlaybackManager(bus, preferences);
    }

    @Provides
    @Singleton
    PlaybackMediaSessionManager providePlaybackMediaSessionManager() {
        return new PlaybackMediaSessionManager(_context);
    }

    @Provides
    @Singleton
    ImageLoader provideImageLoader() {
        return new ImageLoader();
    }
}
