package com.telmezo.data.models;

import java.util.HashMap;

/**
 * The ads configuration: plain values by name, as the ads server gives them.
 */
public class AdConfig {
    private final HashMap<String, String> _values;

    public AdConfig(HashMap<String, String> values) {
        _values = values;
    }

    public HashMap<String, String> getValues() {
        return _values;
    }
}
