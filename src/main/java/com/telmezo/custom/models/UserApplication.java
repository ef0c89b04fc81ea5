/*
 * Holds the custom app's primary and accent colours as packed ARGB ints, as Color.parseColor
 * returns them; fixed once built.
 */
package com.telmezo.custom.models;

/**
 * The custom app's data: its colours.
 */
public class UserApplication {
    private final int _primaryColor;
    private final int _accentColor;

    public UserApplication(int primaryColor, int accentColor) {
        _primaryColor = primaryColor;
        _accentColor = accentColor;
    }

    public int getPrimaryColor() {
        return _primaryColor;
    }

    public int getAccentColor() {
        return _accentColor;
    }
}
