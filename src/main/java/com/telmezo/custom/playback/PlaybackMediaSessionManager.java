/*
 * Creates one media session, tagged TelmezoPlayback, when constructed and exposes only its token;
 * the session itself stays private to this class.
 */
package com.telmezo.custom.playback;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Owns the app's media session.
 */
public class PlaybackMediaSessionManager {
    private final MediaSessionCompat _session;

    public PlaybackMediaSessionManager(Context context) {
        _session = new MediaSessionCompat(context, "TelmezoPlayback");
    }

    public MediaSessionCompat.Token getSessionToken() {
        return _session.getSessionToken();
    }
}
