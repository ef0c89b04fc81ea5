package com.telmezo.data.models;

/**
 * A URL to call when an audio ad reaches an event (such as "impression" or "complete").
 */
public class AudioAdEventTracking {
    private final String _event;
    private final String _method;
    private final String _url;

    public AudioAdEventTracking(String event, String method, String url) {
        _event = event;
        _method = method;
        _url = url;
    }

    public String getEvent() {
        return _event;
    }

    /**
     * The HTTP method, or null when the ad server names none.
     */
    public String getMethod() {
        return _method;
    }

    public String getUrl() {
        return _url;
    }
}
