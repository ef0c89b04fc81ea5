package com.telmezo.data.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.models.Episode;
import com.telmezo.data.util.SerializationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {
    private final EventBus _bus = new EventBus();
    private SharedPreferences _shared;
    private PreferencesManager _preferences;

    @Before
    public void setUp() {
        _shared = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        _preferences = new PreferencesManager(_bus, _shared);
    }

    @Test
    public void theLastPlayedEpisodeAndContainerAreKeptForTheNextStart() {
        Episode episode = new Episode(3).setTitle("Third");
        _preferences.setPlaybackLastEpisode(episode);
        _preferences.setPlaybackLastContainer(new ArrayList<>(Arrays.asList(new Episode(2), episode)));

        PreferencesManager restarted = new PreferencesManager(new EventBus(), _shared);
        assertEquals("Third", restarted.getPlaybackLastEpisode().getTitle());
        assertEquals(Arrays.asList(new Episode(2), episode), restarted.getPlaybackLastContainer());
    }

    @Test
    public void unreadableDataGivesNothingAndAWrongTypeOrBrokenJsonIsReset() {
        _shared.edit()
            .putString("spPlaybackPersistencyEpisode", SerializationUtil.serializeBase64("not an episode"))
            .putString("spPlaybackPersistencyContainer", "not base64 !")
            .putString("spAdsConfig", "{broken")
            .commit();

        assertNull(_preferences.getPlaybackLastEpisode());
        assertNull(_preferences.getPlaybackLastContainer());
        assertNull(_preferences.getAdConfig());
        assertFalse(_shared.contains("spPlaybackPersistencyEpisode") || _shared.contains("spAdsConfig"));
    }

    @Test
    public void theLastLocaleValuesKeepTheirOwnKeysPublishTheirChangesAndEmptyRemoves() {
        List<String> changed = new ArrayList<>();
        _bus.queue(EventQueues.PREFERENCE_CHANGE).subscribe(e -> changed.add(e.getName()));

        _preferences.setContentsLastLanguage("it");
        _preferences.setContentsLastCountry("IT");
        _preferences.setDeviceLastCountry("CH");
        _preferences.setDeviceLastCulture("it_IT");
        _preferences.setContentsLastLanguage("it");
        assertEquals(Arrays.asList("spContentsLastLanguage", "spContentsLastCountry", "spDeviceLastCountry", "spDeviceLastCulture"), changed);
        assertEquals(Arrays.asList("it", "IT", "CH", "it_IT", null, null), Arrays.asList(_preferences.getContentsLastLanguage(),
            _preferences.getContentsLastCountry(), _preferences.getDeviceLastCountry(), _preferences.getDeviceLastCulture(),
            _preferences.getContentsLanguage(), _preferences.getContentsCountry()));

        _preferences.setContentsLastLanguage(" ");
        _preferences.setContentsLastCountry(null);
        _preferences.setDeviceLastCountry("");
        _preferences.setDeviceLastCulture("");
        assertEquals(Collections.emptyMap(), _shared.getAll());
    }
}
