/*
 * Checks how LocaleService publishes content language, content country and device country on the
 * EventBus. Their sources are the device locale, the network country of the telephony shadow and
 * user choices stored in SharedPreferences. It also checks how the service picks a supported
 * culture. setUp records each event as text in _events before any service starts, and
 * _assertEvents drains the main looper, compares and then clears the list, so each check sees only
 * the events since the one before.
 */
package com.telmezo.data.locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.managers.PreferencesManager;

import java.util.*;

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
    private final Context _context = RuntimeEnvironment.getApplication();
    private final SharedPreferences _shared = _context.getSharedPreferences("locale", Context.MODE_PRIVATE);
    private final ShadowTelephonyManager _radio = shadowOf((TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE));

    @Before
    public void setUp() {
        _bus.queue(EventQueues.LOCALE_CONTENTS_LANGUAGE_CHANGE).subscribe(e -> _events.add("language " + e.getLanguage()));
        _bus.queue(EventQueues.LOCALE_CONTENTS_COUNTRY_CHANGE).subscribe(e -> _events.add("country " + e.getCountry()));
        _bus.queue(EventQueues.LOCALE_DEVICE_COUNTRY_CHANGE).subscribe(e -> _events.add("device " + e.getCountry()));
        // Given in lower case here; the events report it in upper case as CH.
        _radio.setNetworkCountryIso("ch");
        RuntimeEnvironment.setQualifiers("+it-rIT");
    }

    private LocaleService _start() {
        return new LocaleService(_context, _bus, new PreferencesManager(_bus, _shared));
    }

    private void _assertEvents(String... expected) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), _events);
        _events.clear();
    }

    @Test
    public void theLocaleIsPublishedWhenThePreferencesOrTheDeviceChange() {
        // Building the service publishes all three values at once.
        _start();
        _assertEvents("language it", "country CH", "device CH");

        // The settings screen's choices win until cleared
        _shared.edit().putString("spContentsLanguage", "en").apply();
        _shared.edit().putString("spContentsCountry", "US").apply();
        // Choices stored under these keys replace the derived language and country, each with its
        // own event.
        _assertEvents("language en", "country US");
        _shared.edit().remove("spContentsLanguage").apply();
        // Removing the stored language falls back to the device's it.
        _assertEvents("language it");

        _start();
        // A new service with unchanged values publishes nothing.
        _assertEvents();
        RuntimeEnvironment.setQualifiers("+es-rES");
        _start();
        // Only the language changed, so only its event appears.
        _assertEvents("language es");
    }

    @Test
    public void theCountryComesFromTheRadioUnlessNoneOrCdma() {
        LocaleService locale = _start();
        _events.clear();
        _radio.setNetworkCountryIso("");
        // An empty network country publishes nothing, and the country stays CH.
        locale.check();
        _assertEvents();

        _radio.setNetworkCountryIso("fr");
        _radio.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        locale.check();
        // On CDMA the radio's fr is ignored: the content country falls back to the locale's IT,
        // the device country becomes null and no last device country is stored.
        _assertEvents("country IT", "device null");
        assertFalse(_shared.contains("spDeviceLastCountry"));

        _radio.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        locale.check();
        _assertEvents("country FR", "device FR");

        _radio.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        locale.check();
        // No phone type is handled like CDMA.
        _assertEvents("country IT", "device null");
    }

    @Test
    public void theCultureIsSupportedByLanguageThenCountryElseEnUs() {
        LocaleService locale = _start();
        assertEquals("it_IT", locale.getCulture());
        // Each pair is a locale and its expected culture: English and Spanish are matched by
        // language, French falls through to it_IT, and German gets the en_US default.
        for (String[] c : new String[][] { { "en-rGB", "en_US" }, { "es-rIT", "es_ES" }, { "fr-rIT", "it_IT" }, { "de-rDE", "en_US" } }) {
            RuntimeEnvironment.setQualifiers("+" + c[0]);
            locale.check();
            // The locale string is the failure message, naming the pair that broke.
            assertEquals(c[0], c[1], locale.getCulture());
        }
    }
}
