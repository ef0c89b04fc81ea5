/*
 * An immutable event naming one changed preference; instances come only from create, since the
 * constructor is private.
 */
package com.telmezo.data.events;

public class PreferenceChangeEvent {
    private final String _name;

    private PreferenceChangeEvent(String name) {
        _name = name;
    }

    public static PreferenceChangeEvent create(String name) {
        return new PreferenceChangeEvent(name);
    }

    /**
     * The key of the changed preference.
     */
    public String getName() {
        return _name;
    }
}
