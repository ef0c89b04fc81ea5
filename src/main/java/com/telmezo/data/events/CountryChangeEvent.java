package com.telmezo.data.events;

public class CountryChangeEvent {
    private final String _country;

    private CountryChangeEvent(String country) {
        _country = country;
    }

    public static CountryChangeEvent create(String country) {
        return new CountryChangeEvent(country);
    }

    /**
     * Null when the country is no longer known.
     */
    public String getCountry() {
        return _country;
    }
}
