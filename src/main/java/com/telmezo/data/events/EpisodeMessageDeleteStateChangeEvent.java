/*
 * Event on the EPISODE_MESSAGE_DELETE_STATE_CHANGE queue about one message's deletion. The private
 * constructor leaves the three factories as the only way to build one, and each fixes its own
 * state. A listener switches on getState to tell an attempt in progress from its success or
 * failure.
 */
package com.telmezo.data.events;

import com.telmezo.data.models.EpisodeMessage;

public class EpisodeMessageDeleteStateChangeEvent {

    /**
     * DELETING marks an attempt under way; DELETED and DELETE_FAILURE are its two outcomes.
     */
    public enum State {
        DELETING,
        DELETED,
        DELETE_FAILURE
    }

    private final State _state;
    private final EpisodeMessage _message;

    private EpisodeMessageDeleteStateChangeEvent(State state, EpisodeMessage message) {
        _state = state;
        _message = message;
    }

    public static EpisodeMessageDeleteStateChangeEvent deleting(EpisodeMessage message) {
        return new EpisodeMessageDeleteStateChangeEvent(State.DELETING, message);
    }

    public static EpisodeMessageDeleteStateChangeEvent deleted(EpisodeMessage message) {
        return new EpisodeMessageDeleteStateChangeEvent(State.DELETED, message);
    }

    public static EpisodeMessageDeleteStateChangeEvent deleteFailure(EpisodeMessage message) {
        return new EpisodeMessageDeleteStateChangeEvent(State.DELETE_FAILURE, message);
    }

    public State getState() {
        return _state;
    }

    public EpisodeMessage getMessage() {
        return _message;
    }
}
