/*
 * Event on the EPISODE_MESSAGE_SEND_STATE_CHANGE queue about sending one message. The private
 * constructor leaves the three factories as the only way to build one, each fixing its state.
 * Unlike the delete and report events, this one can also carry the error of a failed send.
 */
package com.telmezo.data.events;

import com.telmezo.data.models.EpisodeMessage;

public class EpisodeMessageSendStateChangeEvent {

    public enum State {
        SENDING,
        SENT,
        SEND_FAILURE
    }

    private final State _state;
    private final EpisodeMessage _message;
    /**
     * Null for SENDING and SENT, whose factories pass null; sendFailure stores whatever it is
     * given, which may itself be null.
     */
    private final Throwable _error;

    private EpisodeMessageSendStateChangeEvent(State state, EpisodeMessage message, Throwable error) {
        _state = state;
        _message = message;
        _error = error;
    }

    public static EpisodeMessageSendStateChangeEvent sending(EpisodeMessage message) {
        return new EpisodeMessageSendStateChangeEvent(State.SENDING, message, null);
    }

    public static EpisodeMessageSendStateChangeEvent sent(EpisodeMessage message) {
        return new EpisodeMessageSendStateChangeEvent(State.SENT, message, null);
    }

    public static EpisodeMessageSendStateChangeEvent sendFailure(EpisodeMessage message, Throwable error) {
        return new EpisodeMessageSendStateChangeEvent(State.SEND_FAILURE, message, error);
    }

    public State getState() {
        return _state;
    }

    public EpisodeMessage getMessage() {
        return _message;
    }

    /**
     * Set on SEND_FAILURE only.
     */
    public Throwable getError() {
        return _error;
    }
}
