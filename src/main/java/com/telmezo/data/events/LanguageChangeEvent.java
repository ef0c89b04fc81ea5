/*
 * An immutable event that carries a language string; instances come only from create, since the
 * constructor is private.
 */
package com.telmezo.data.events;

public class LanguageChangeEvent {
    private final String _language;

    private LanguageChangeEvent(String language) {
        _language = language;
    }

    public static LanguageChangeEvent create(String language) {
        return new LanguageChangeEvent(language);
    }

    public String getLanguage() {
        return _language;
    }
}
