package com.telmezo.data.managers;

import android.content.SharedPreferences;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PreferenceChangeEvent;
import com.telmezo.data.models.AdConfig;
import com.telmezo.data.models.Episode;
import com.telmezo.data.parsers.AdConfigJsonParser;
import com.telmezo.data.util.ObjectUtil;
import com.telmezo.data.util.SerializationUtil;
import com.telmezo.data.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage application preferences. Wraps SharedPreferences. Getters return a fixed default (null, 0,
 * true or 1.0f) when a key was never written.
 */
public class PreferencesManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PreferencesManager.class);

    protected final EventBus _bus;
    protected final SharedPreferences _preferences;

    // Held here: SharedPreferences keeps its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener _changeListener;

    public PreferencesManager(EventBus bus, SharedPreferences preferences) {
        _bus = bus;
        _preferences = preferences;

        // Every changed key is published, whoever wrote it (a settings screen included).
        _changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                _bus.publish(EventQueues.PREFERENCE_CHANGE, PreferenceChangeEvent.create(key));
            }
        };
        _preferences.registerOnSharedPreferenceChangeListener(_changeListener);
    }

    /*
     * ----- INSTALLATION PREFERENCES --------------------------------------------------------------------------------------
     */

    /**
     * Return the install UUID.
     */
    public String getInstallUUID() {
        return _preferences.getString("installUUID", null);
    }

    /**
     * Set the install UUID.
     */
    public void setInstallUUID(String installUUID) {
        // apply() writes to disk asynchronously, but the new value is visible to readers in this
        // process immediately.
        _preferences
            .edit()
            .putString("installUUID", installUUID)
            .apply();
    }

    /**
     * Return the install timestamp.
     */
    public long getInstallTimestamp() {
        // 0 means the install time was never recorded.
        return _preferences.getLong("installTimestamp", 0);
    }

    /**
     * Set the install timestamp.
     */
    public void setInstallTimestamp(long timestamp) {
        _preferences
            .edit()
            .putLong("installTimestamp", timestamp)
            .apply();
    }

    /*
     * ----- ADS PREFERENCES -----------------------------------------------------------------------------------------------
     */

    /**
     * Return the ads config, if any.
     */
    public AdConfig getAdConfig() {
        // Absent key returns null without attempting to parse.
        String json = _preferences.getString("spAdsConfig", null);
        if (json == null) {
            return null;
        }

        try {
            return AdConfigJsonParser.DECODER.decode(new JSONObject(json));
        }

        // Reset the config if isn't a valid JSON
        catch (JSONException err) {
            // A stored value that isn't valid JSON is removed, so later calls return null straight
            // away instead of failing again.
            _preferences.edit().remove("spAdsConfig").apply();

            return null;
        }
    }

    /**
     * Set the ads config.
     */
    public void setAdConfig(AdConfig adConfig) {
        try {
            // If the encoder returns null, nothing is written and any previously stored config
            // stays.
            JSONObject json = AdConfigJsonParser.ENCODER.encode(adConfig);
            if (json != null) {
                _preferences.edit().putString("spAdsConfig", json.toString()).apply();
            }
        } catch (JSONException err) {
            LOGGER.error("Unable to save ad config. Message: " + err.getMessage());
        }
    }

    /**
     * Return the timestamp in milliseconds of the last ads config check (if any).
     */
    public long getAdConfigLastCheck() {
        // 0 means no check has been recorded yet.
        return _preferences.getLong("spAdsConfigLastCheck", 0);
    }

    /**
     * Set the timestamp in milliseconds of the last ads config check.
     */
    public void setAdConfigLastCheck(long timestamp) {
        _preferences.edit().putLong("spAdsConfigLastCheck", timestamp).apply();
    }

    /**
     * Return the country of the last ads config check (if any).
     */
    public String getAdConfigLastCountry() {
        return _preferences.getString("spAdsConfigLastCountry", null);
    }

    /**
     * Set the country of the last ads config check.
     */
    public void setAdConfigLastCountry(String countryCode) {
        _preferences.edit().putString("spAdsConfigLastCountry", countryCode).apply();
    }

    /**
     * Return the AdvertisingId (if available).
     */
    public String getAdAdvertisingId() {
        return _preferences.getString("spAdsAdvertisingId", null);
    }

    /**
     * Set the AdvertisingId (null to disable).
     */
    public void setAdAdvertisingId(String advertisingId) {
        // Passing null removes the key, so the getter returns null again.
        _preferences.edit().putString("spAdsAdvertisingId", advertisingId).apply();
    }

    /*
     * ----- PLAYBACK PREFERENCES ------------------------------------------------------------------------------------------
     */

    /**
     * Return the last episode the user listened (if any).
     */
    public Episode getPlaybackLastEpisode() {
        Episode episode;

        try {
            // The cast is inside the try, so a stored object of another type also resets the key,
            // just as unreadable data does.
            String value = _preferences.getString("spPlaybackPersistencyEpisode", null);
            episode = (Episode) SerializationUtil.deserializeBase64(value);

            // deserializeBase64 gives null, not an error, for data it can't read.
            if (episode == null && value != null) {
                throw new IllegalArgumentException("Unreadable last episode");
            }
        }

        // Reset the preferences if we can't unserialize it
        catch (Exception ex) {
            episode = null;

            _preferences.edit().remove("spPlaybackPersistencyEpisode").apply();
        }

        return episode;
    }

    /**
     * Set the last episode the user listened (null to clear).
     */
    public void setPlaybackLastEpisode(Episode episode) {
        // commit() writes synchronously on the calling thread, and its result is ignored. Any
        // exception, such as a serialization failure, only logs and keeps the old value.
        try {
            _preferences
                .edit()
                .putString("spPlaybackPersistencyEpisode", SerializationUtil.serializeBase64(episode))
                .commit();
        } catch (Exception err) {
            LOGGER.error("Unable to save playback last episode. Message: " + err.getMessage());
        }
    }

    /**
     * Return the last container the user listened (if any).
     */
    public Object getPlaybackLastContainer() {
        Object result = null;

        try {
            // A missing key passes null to the deserializer. Any failure clears the stored value
            // and returns null.
            String value = _preferences.getString("spPlaybackPersistencyContainer", null);
            result = SerializationUtil.deserializeBase64(value);

            if (result == null && value != null) {
                throw new IllegalArgumentException("Unreadable last container");
            }
        }

        // Reset the perferences if we can't unserialize it
        catch (Exception ex) {
            _preferences.edit().remove("spPlaybackPersistencyContainer").apply();
            result = null;
        }

        return result;
    }

    /**
     * Set the last container the user listened.
     */
    public void setPlaybackLastContainer(Object container) {
        try {
            _preferences
                .edit()
                .putString("spPlaybackPersistencyContainer", SerializationUtil.serializeBase64(container))
                .commit();
        } catch (Exception err) {
            LOGGER.error("Unable to save playback last container. Message: " + err.getMessage());
        }
    }

    /**
     * Return the free continuous option value.
     */
    public boolean isPlaybackContinuousEnabled() {
        // There are no setters for continuous playback or speed in this class. The defaults are
        // enabled and normal speed (1.0f).
        return _preferences.getBoolean("spPlaybackContinuous", true);
    }

    /**
     * Return the speed option value.
     */
    public float getPlaybackSpeed() {
        return _preferences.getFloat("spPlaybackSpeed", 1.0f);
    }

    /*
     * ----- CONTENTS PREFERENCES ------------------------------------------------------------------------------------------
     */

    /**
     * Return the country the user is currently in.
     */
    public String getContentsCountry() {
        return _preferences.getString("spContentsCountry", null);
    }

    /**
     * Return the last country the language for which content were retrieved.
     */
    public String getContentsLastCountry() {
        return _preferences.getString("spContentsLastCountry", null);
    }

    /**
     * Set the last country the language for which content were retrieved.
     */
    public void setContentsLastCountry(String country) {
        // Writes happen only when the value differs from what is stored. An empty or null country
        // removes the key, so the getter returns null rather than "".
        boolean changed = !ObjectUtil.safeEquals(country, _preferences.getString("spContentsLastCountry", null));

        // Persist only if changed
        if (changed) {
            if (StringUtil.isEmpty(country)) {
                _preferences.edit().remove("spContentsLastCountry").apply();
            } else {
                _preferences.edit().putString("spContentsLastCountry", country).apply();
            }
        }
    }

    /**
     * Return the last country the device was located in.
     */
    public String getDeviceLastCountry() {
        return _preferences.getString("spDeviceLastCountry", null);
    }

    /**
     * Set the last country the device was located in.
     */
    public void setDeviceLastCountry(String country) {
        // Same rule as the contents country: writes only on change, and empty or null removes the
        // key.
        boolean changed = !ObjectUtil.safeEquals(country, _preferences.getString("spDeviceLastCountry", null));

        // Persist only if changed
        if (changed) {
            if (StringUtil.isEmpty(country)) {
                _preferences.edit().remove("spDeviceLastCountry").apply();
            } else {
                _preferences.edit().putString("spDeviceLastCountry", country).apply();
            }
        }
    }

    /**
     * Return the last culture the device was located in.
     */
    public String getDeviceLastCulture() {
        return _preferences.getString("spDeviceLastCulture", null);
    }

    /**
     * Set the last culture the device was located in.
     */
    public void setDeviceLastCulture(String culture) {
        // Same change-only rule; an empty or null culture removes the key.
        boolean changed = !ObjectUtil.safeEquals(culture, _preferences.getString("spDeviceLastCulture", null));

        // Persist only if changed
        if (changed) {
            if (StringUtil.isEmpty(culture)) {
                _preferences.edit().remove("spDeviceLastCulture").apply();
            } else {
                _preferences.edit().putString("spDeviceLastCulture", culture).apply();
            }
        }
    }

    /**
     * Return the gloabl language for which content should be returned.
     */
    public String getContentsLanguage() {
        return _preferences.getString("spContentsLanguage", null);
    }

    /**
     * Return the last gloabl language for which content were returned.
     */
    public String getContentsLastLanguage() {
        return _preferences.getString("spContentsLastLanguage", null);
    }

    /**
     * Set the last gloabl language for which content were returned.
     */
    public void setContentsLastLanguage(String language) {
        // Same change-only rule as the last country; empty or null removes the key.
        boolean changed = !ObjectUtil.safeEquals(language, _preferences.getString("spContentsLastLanguage", null));

        // Persist only if changed
        if (changed) {
            if (StringUtil.isEmpty(language)) {
                _preferences.edit().remove("spContentsLastLanguage").apply();
            } else {
                _preferences.edit().putString("spContentsLastLanguage", language).apply();
            }
        }
    }

    /**
     * Set the last synchronization timestamp.
     */
    public void setLastSyncPlayedEpisodes(long timestamp) {
        // commit() makes the timestamp durable before returning, unlike the apply() calls
        // elsewhere.
        _preferences.edit().putLong("spLastSyncPlays", timestamp).commit();
    }

    /**
     * Return the last synchronization timestamp.
     */
    public long getLastSyncPlayedEpisodes() {
        // 0 means the played episodes have never been synced.
        return _preferences.getLong("spLastSyncPlays", 0);
    }
}
