/*
 * Immutable holder for one audio ad as AudioAdJsonParser reads it: its audio URL, its banners and
 * its tracking events. Both lists are stored as given and are not copied.
 */
package com.telmezo.data.models;

import java.util.List;

public class AudioAd {
    private final String _audioUrl;
    private final List<AudioAdBanner> _banners;
    private final List<AudioAdEventTracking> _trackingEvents;

    public AudioAd(String audioUrl, List<AudioAdBanner> banners, List<AudioAdEventTracking> trackingEvents) {
        _audioUrl = audioUrl;
        _banners = banners;
        _trackingEvents = trackingEvents;
    }

    public String getAudioUrl() {
        return _audioUrl;
    }

    public List<AudioAdBanner> getBanners() {
        return _banners;
    }

    public List<AudioAdEventTracking> getTrackingEvents() {
        return _trackingEvents;
    }
}
