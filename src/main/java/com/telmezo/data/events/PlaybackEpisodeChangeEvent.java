/*
 * An immutable event that carries an episode; PlaybackManager publishes one each time it moves to
 * another episode.
 */
package com.telmezo.data.events;

import com.telmezo.data.models.Episode;

public class PlaybackEpisodeChangeEvent {
    private final Episode _episode;

    private PlaybackEpisodeChangeEvent(Episode episode) {
        _episode = episode;
    }

    public static PlaybackEpisodeChangeEvent create(Episode episode) {
        return new PlaybackEpisodeChangeEvent(episode);
    }

    public Episode getEpisode() {
        return _episode;
    }
}
