/*
 * Plays a restored list of episodes one after another with a single MediaPlayer. The player's
 * progress is tracked by flags: prepared, playing, and a pending start. play creates and prepares
 * the player on first use, and the prepared callback starts it. Moving to another episode releases
 * the player, saves the new episode, publishes the change, and plays again if playback was on or
 * pending. Completion moves on or stops, and an error stops; each stop publishes STOPPED. The
 * flags are read and written by both the public methods and the player callbacks without locking,
 * so all of them must run on one thread.
 */
package com.telmezo.data.playback;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackEpisodeChangeEvent;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.Episode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the episodes of the last played container, in order, through MediaPlayer. The container
 * and episode of the previous session are restored from the preferences, and the episode is
 * stored again each time it changes. Its state changes are published on the bus; the player's
 * callbacks come on the thread that created it, the main thread.
 */
public class PlaybackManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlaybackManager.class);

    private final EventBus _bus;
    private final PreferencesManager _preferences;
    /**
     * Filled once in the constructor and not changed afterwards; its order is the playback order.
     */
    private final List<Episode> _episodes;

    /**
     * The current episode; null means nothing is loaded and play does nothing. It need not be in
     * _episodes; if it is not, indexOf gives -1 and neither move is possible.
     */
    private Episode _episode;
    /**
     * Null until the first play and again after every release; while it is non-null, the player is
     * either preparing or prepared.
     */
    private MediaPlayer _player;
    /**
     * Set only by the prepared callback; start is called directly only once this is true.
     */
    private boolean _prepared;
    /**
     * True only between a start and the following pause or release.
     */
    private boolean _playing;
    // Set while the player prepares, if it should start once prepared.
    private boolean _startWhenPrepared;

    /**
     * The previous episode is loaded here but does not play until play is called.
     */
    public PlaybackManager(EventBus bus, PreferencesManager preferences) {
        _bus = bus;
        _preferences = preferences;
        _episodes = new ArrayList<>();

        // The container is the list of episodes it was played from.
        Object container = _preferences.getPlaybackLastContainer();
        // A saved value that is not a List, and any element that is not an Episode, are skipped,
        // so a null saved value leaves the list empty.
        if (container instanceof List) {
            for (Object item : (List<?>) container) {
                if (item instanceof Episode) {
                    _episodes.add((Episode) item);
                }
            }
        }

        // Restored separately from the list; because Episode equality uses the id, indexOf still
        // finds it in the list when it is a different object.
        _episode = _preferences.getPlaybackLastEpisode();
    }

    public boolean isLoaded() {
        return _episode != null;
    }

    public boolean isPlaying() {
        return _playing;
    }

    public boolean canMovePrev() {
        // An episode missing from the list gives -1, which fails the > 0 test. For example, index
        // 0 in a list of 3 cannot move back.
        return _episodes.indexOf(_episode) > 0;
    }

    public boolean canMoveNext() {
        int index = _episodes.indexOf(_episode);
        // With 3 episodes, index 1 gives true and index 2 gives false; -1 is excluded by the first
        // test.
        return index >= 0 && index < _episodes.size() - 1;
    }

    public void moveNext() {
        if (canMoveNext()) {
            // canMoveNext does not return the index, so it is looked up again here, which is a
            // linear search of the list.
            _moveTo(_episodes.get(_episodes.indexOf(_episode) + 1));
        }
    }

    public void movePrev() {
        if (canMovePrev()) {
            _moveTo(_episodes.get(_episodes.indexOf(_episode) - 1));
        }
    }

    /**
     * Starts or resumes the current episode. The first start prepares the audio, and PLAYING
     * follows once it is ready.
     */
    public void play() {
        // Returning when already playing means repeated calls publish nothing.
        if (_episode == null || _playing) {
            return;
        }

        // There are three cases. With no player, create one and prepare it with a start pending.
        // If prepared, start now. If still preparing, mark the start as pending for the prepared
        // callback.
        if (_player == null) {
            _load();
        } else if (_prepared) {
            _player.start();
            _setPlaying(true);
        } else {
            _startWhenPrepared = true;
        }
    }

    public void pause() {
        // Cleared first so that a pause during preparation keeps the audio from starting when it
        // becomes ready; PAUSED is published only if audio was actually playing.
        _startWhenPrepared = false;

        if (_playing) {
            _player.pause();
            _setPlaying(false);
        }
    }

    public String getCurrentContentTitle() {
        return _episode != null ? _episode.getTitle() : null;
    }

    public String getCurrentContentSubtitle() {
        return _episode != null ? _episode.getSubtitle() : null;
    }

    public String getCurrentContentImageUrl() {
        return _episode != null ? _episode.getImageUrl() : null;
    }

    private void _moveTo(Episode episode) {
        // Captured before _release clears both flags. A pending start counts as playing, so moving
        // while the first episode is still preparing still starts the next one.
        boolean play = _playing || _startWhenPrepared;

        _release();
        _episode = episode;
        // Saved on every move, so the next PlaybackManager built from the same preferences starts
        // at this episode.
        _preferences.setPlaybackLastEpisode(_episode);

        _bus.publish(EventQueues.PLAYBACK_EPISODE_CHANGE, PlaybackEpisodeChangeEvent.create(_episode));
        // When play follows, its PLAYING event comes only after the new player has prepared, so
        // listeners see UPDATED first.
        _publishState(PlaybackSessionStateChangeEvent.State.UPDATED);

        if (play) {
            // After _release the player is null, so play always takes the load path here.
            play();
        }
    }

    private void _load() {
        _player = new MediaPlayer();
        _prepared = false;
        // play is the only caller of _load, so a fresh load always asks to start.
        _startWhenPrepared = true;

        _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // If pause ran during preparation, the pending start was cleared; the player then
                // stays prepared, and a later play starts it at once.
                _prepared = true;

                if (_startWhenPrepared) {
                    _startWhenPrepared = false;
                    player.start();
                    _setPlaying(true);
                }
            }
        });
        _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Goes on with the next episode; the last one ends the session.
                if (canMoveNext()) {
                    // At completion _playing is still true, so _moveTo plays the next episode
                    // automatically.
                    moveNext();
                } else {
                    // On the last episode the player is released and STOPPED is published.
                    // _episode is kept, so a later play loads it again from the start.
                    _stop();
                }
            }
        });
        _player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                LOGGER.error("Unable to play episode " + _episode.getEpisodeId() + ": error " + what + "/" + extra);
                _stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        try {
            _player.setDataSource(_episode.getAudioUrl());
            // Preparation runs in the background; its result arrives through the prepared listener
            // or the error listener.
            _player.prepareAsync();
        } catch (Exception e) {
            LOGGER.error("Unable to play episode " + _episode.getEpisodeId() + ": " + e.getMessage());
            // Also publishes STOPPED, even though PLAYING was never published for this load.
            _stop();
        }
    }

    private void _stop() {
        // Releasing before publishing means listeners that query isPlaying during the event see
        // false.
        _release();
        _publishState(PlaybackSessionStateChangeEvent.State.STOPPED);
    }

    /**
     * Also resets all three flags, so after a release a play call behaves as it did before the
     * first play of the current episode.
     */
    private void _release() {
        if (_player != null) {
            _player.release();
            _player = null;
        }

        _prepared = false;
        _playing = false;
        _startWhenPrepared = false;
    }

    /**
     * Every PLAYING and PAUSED event goes through here, which keeps the flag and the published
     * state in step.
     */
    private void _setPlaying(boolean playing) {
        _playing = playing;
        _publishState(playing ? PlaybackSessionStateChangeEvent.State.PLAYING : PlaybackSessionStateChangeEvent.State.PAUSED);
    }

    private void _publishState(PlaybackSessionStateChangeEvent.State state) {
        _bus.publish(EventQueues.PLAYBACK_SESSION_STATE_CHANGE, PlaybackSessionStateChangeEvent.create(state));
    }
}
