package com.telmezo.data.locale;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.CountryChangeEvent;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.LanguageChangeEvent;
import com.telmezo.data.events.PreferenceChangeEvent;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.RxSchedulers;
import com.telmezo.data.util.ArrayUtil;
import com.telmezo.data.util.ObjectUtil;
import com.telmezo.data.util.StringUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks contents language, contents country, device country and device culture, and persists each
 * last-seen value to preferences. A change in either contents value or in the device country
 * publishes an event; a culture change is only stored.
 */
public class LocaleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocaleService.class);

    private static final Locale DEFAULT_LOCALE = Locale.US;

    private static final Locale[] AVAILABLE_LOCALES = { Locale.US, Locale.ITALY, new Locale("es", "ES") };

    private final Context _context;
    private final PreferencesManager _preferences;
    private final EventBus _bus;

    private String _deviceCountry;
    private String _contentsCountry;
    private String _contentsLanguage;
    private String _deviceCulture;

    public LocaleService(Context context, EventBus bus, PreferencesManager preferences) {
        _context = context;
        _preferences = preferences;
        _bus = bus;

        //
        // Load last locale info
        //
        _deviceCountry = _preferences.getDeviceLastCountry();
        // Seeding from the values stored on the previous run makes check() publish only for values
        // that differ since then, not on every start.
        _contentsCountry = _preferences.getContentsLastCountry();
        _contentsLanguage = _preferences.getContentsLastLanguage();
        _deviceCulture = _preferences.getDeviceLastCulture();

        //
        // Check if configuration / preferences changed
        //
        check();

        //
        // Listen for some preference changes
        //
        _bus.queue(EventQueues.PREFERENCE_CHANGE).observeOn(RxSchedulers.mainThread()).subscribe(new HandlePreferenceChange());
    }

    /**
     * Get the culture (es: en_US)
     *
     * @return The culture
     */
    public String getCulture() {
        return _deviceCulture;
    }

    /**
     * Get the device country name (es: US)
     *
     * @return The country name
     */
    public String getDeviceCountry() {
        return _deviceCountry;
    }

    /**
     * Check locale updates
     */
    public void check() {
        // Each step compares against its own cached field and publishes only on a difference, so
        // repeated calls with unchanged settings emit nothing.
        _checkContentsLanguage();
        _checkContentsCountry();
        _checkDeviceCountry();
        _checkDeviceCulture();
    }

    /**
     * Check contents locale language changes
     */
    private void _checkContentsLanguage() {

        //
        // Get current locale language
        //
        String lang = _preferences.getContentsLanguage();

        // An empty explicit preference means "follow the device", so the device locale language is
        // used instead.
        if(StringUtil.isEmpty(lang)) {

            //
            // Fall back to the device locale language
            //
            lang = _getLanguageFromLocale();
        }

        //
        // Check if locale changed
        //
        if(!lang.equals(_contentsLanguage)) {

            LOGGER.info("Contents language changed from "+_contentsLanguage+" to "+lang);

            _contentsLanguage = lang;
            _preferences.setContentsLastLanguage(_contentsLanguage);

            _bus.publish(EventQueues.LOCALE_CONTENTS_LANGUAGE_CHANGE, LanguageChangeEvent.create(lang));
        }

    }

    /**
     * Check contents locale country changes
     */
    private void _checkContentsCountry() {

        //
        // Get current locale country
        //
        String country = _preferences.getContentsCountry();

        if(StringUtil.isEmpty(country)) {
            // The last stored contents country is passed as the default, so a phone whose network
            // reports no country keeps the previous value. Without a usable radio this returns
            // null and the locale country is tried next.
            country = _getCountryFromTelephony(_preferences.getContentsLastCountry());
        }

        if(StringUtil.isEmpty(country)) {
            country = _getCountryFromLocale();
        }

        //
        // Check if locale changed
        //
        if(!country.equals(_contentsCountry)) {

            LOGGER.info("Contents country changed from "+_contentsCountry+" to "+country);

            _contentsCountry = country;
            _preferences.setContentsLastCountry(_contentsCountry);

            _bus.publish(EventQueues.LOCALE_CONTENTS_COUNTRY_CHANGE, CountryChangeEvent.create(country));
        }
    }

    /**
     * Check device country changes
     */
    private void _checkDeviceCountry() {

        //
        // Get current device locale country
        //
        String country = _getCountryFromTelephony(_preferences.getDeviceLastCountry());

        //
        // Check if locale changed
        //
        if(!ObjectUtil.safeEquals(country, _deviceCountry)) {

            // The country is null when telephony yields nothing, which is why the comparison above
            // is null-safe. The stored value and the published event then carry null.
            LOGGER.info("Device country changed from "+_deviceCountry+" to "+country);

            _deviceCountry = country;
            _preferences.setDeviceLastCountry(_deviceCountry);

            _bus.publish(EventQueues.LOCALE_DEVICE_COUNTRY_CHANGE, CountryChangeEvent.create(country));
        }
    }

    /**
     * Check device culture changes
     */
    private void _checkDeviceCulture() {

        //
        // Get current locale culture
        //
        String culture = _getSupportedCultureFromLocale();

        //
        // Check if locale changed
        //
        if(!culture.equals(_deviceCulture)) {

            LOGGER.info("Device culture changed from "+_deviceCulture+" to "+culture);

            _deviceCulture = culture;
            // Only persisted; no bus event is published for culture changes.
            _preferences.setDeviceLastCulture(_deviceCulture);
        }
    }

    /**
     * Get current supported culture from device language
     *
     * @return The current supported culture
     */
    private String _getSupportedCultureFromLocale() {

        //
        // Get locale info
        //
        Locale locale = _context.getResources().getConfiguration().locale;

        if(locale == null) {
            // With no locale, the default culture is used, "en_US".
            return DEFAULT_LOCALE.toString();
        }

        //
        // Check if the device locale is one of the supported ones
        //
        if(ArrayUtil.contains(AVAILABLE_LOCALES, locale)) {
            return locale.toString();

        } else {

            //
            // Try to get the device locale language by checking the supported languages
            //
            for(Locale supported : AVAILABLE_LOCALES) {
                // A language match takes priority over a country match. For example, en_GB maps to
                // en_US, fr_IT has no language match and maps to it_IT by country, and de_DE falls
                // through to en_US.
                if(supported.getLanguage().equals(locale.getLanguage())) {
                    return supported.toString();
                }
            }

            //
            // Try to get the device locale country by checking the supported countries
            //
            for(Locale supported : AVAILABLE_LOCALES) {
                if(supported.getCountry().equals(locale.getCountry())) {
                    return supported.toString();
                }
            }

            return DEFAULT_LOCALE.toString();
        }
    }

    /**
     * Get current locale country
     *
     * @return The current country
     */
    private String _getCountryFromLocale() {
        Locale locale = _context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * Get current locale language
     *
     * @return The current language
     */
    private String _getLanguageFromLocale() {
        Locale locale = _context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * Get current locale country from network operator
     *
     * @return The current country
     */
    private String _getCountryFromTelephony(String defaultValue) {

        //
        // Read country from network operator if possibile
        //
        TelephonyManager telephonyManager	= (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);

        // With no radio or a CDMA radio the default is discarded and null is returned. Other phone
        // types keep the default unless the operator reports a country.
        if(telephonyManager != null &&
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE &&
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

            String tiso = telephonyManager.getNetworkCountryIso();

            if(!StringUtil.isEmpty(tiso)) {
                // Upper-cased with a fixed locale so "it" becomes "IT", matching
                // Locale.getCountry(), whatever casing rules the device locale has.
                defaultValue = tiso.toUpperCase(Locale.ENGLISH);
            }
        } else {
            defaultValue = null;
        }

        return defaultValue;
    }

    /**
     * Handle preference change events
     */
    private class HandlePreferenceChange extends DefaultConsumer<PreferenceChangeEvent> {
        @Override
        protected void _accept(PreferenceChangeEvent e) {
            // Only these two keys trigger a recheck; device country and culture are re-read only
            // through check().
            if("spContentsCountry".equals(e.getName())) {
                _checkContentsCountry();

            } else if("spContentsLanguage".equals(e.getName())) {
                _checkContentsLanguage();
            }
        }
    }
}
