package com.telmezo.data.locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.managers.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class LocaleServiceTest {
    private final EventBus _bus = new EventBus();
    private final List<String> _events = new ArrayList<>();
    private Context _context;
    private SharedPreferences _shared;
    private PreferencesManager _preferences;
    private ShadowTelephonyManager _telephony;

    @Before
    public void setUp() {
        _context = RuntimeEnvironment.getApplication();
        _shared = _context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        _preferences = new PreferencesManager(_bus, _shared);
        _bus.queue(EventQueues.LOCALE_CONTENTS_LANGUAGE_CHANGE).subscribe(e -> _events.add("language " + e.getLanguage()));
        _bus.queue(EventQueues.LOCALE_CONTENTS_COUNTRY_CHANGE).subscribe(e -> _events.add("country " + e.getCountry()));
        _bus.queue(EventQueues.LOCALE_DEVICE_COUNTRY_CHANGE).subscribe(e -> _events.add("device " + e.getCountry()));
        _telephony = shadowOf((TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE));
        _telephony.setNetworkCountryIso("ch");
        RuntimeEnvironment.setQualifiers("+it-rIT");
    }

    private void _assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), _events);
        _events.clear();
    }

    @Test
    public void theFirstStartPublishesTheLocaleAndARestartOnlyWhatChanged() {
        new LocaleService(_context, _bus, _preferences);
        _assertEvents("language it", "country CH", "device CH");

        new LocaleService(_context, _bus, _preferences);
        _assertEvents();

        RuntimeEnvironment.setQualifiers("+es-rES");
        LocaleService locale = new LocaleService(_context, _bus, _preferences);
        _assertEvents("language es");
        assertEquals("es_ES", locale.getCulture());
    }

    @Test
    public void theContentsPreferencesWinAndAreRecheckedWhenChanged() {
        new LocaleService(_context, _bus, _preferences);
        _events.clear();

        _shared.edit().putString("spContentsLanguage", "en").apply();
        _shared.edit().putString("spContentsCountry", "US").apply();
        shadowOf(Looper.getMainLooper()).idle();
        _assertEvents("language en", "country US");

        // Cleared, the contents language follows the device again
        _shared.edit().remove("spContentsLanguage").apply();
        shadowOf(Looper.getMainLooper()).idle();
        _assertEvents("language it");
    }

    @Test
    public void theCountryComesFromTheRadioUnlessThereIsNoneOrItIsCdma() {
        _telephony.setNetworkCountryIso("de");
        LocaleService locale = new LocaleService(_context, _bus, _preferences);
        _assertEvents("language it", "country DE", "device DE");

        // A radio that reports no country keeps the last one
        _telephony.setNetworkCountryIso("");
        locale.check();
        _assertEvents();

        _telephony.setNetworkCountryIso("fr");
        _telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        locale.check();
        _assertEvents("country IT", "device null");

        _telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        locale.check();
        _assertEvents("country FR", "device FR");
        assertEquals("FR", locale.getDeviceCountry());

        _telephony.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        locale.check();
        _assertEvents("country IT", "device null");
    }

    @Test
    public void theCultureIsASupportedOneByLanguageThenByCountryElseEnUs() {
        LocaleService locale = new LocaleService(_context, _bus, _preferences);
        assertEquals("it_IT", locale.getCulture());

        String[][] cases = { { "en-rGB", "en_US" }, { "es-rIT", "es_ES" }, { "fr-rIT", "it_IT" }, { "de-rDE", "en_US" } };
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers("+" + c[0]);
            locale.check();
            assertEquals(c[0], c[1], locale.getCulture());
        }
    }
}
