package com.telmezo.data.events;

public class PlaybackSessionStateChangeEvent {

    public enum State {
        PLAYING,
        PAUSED,
        STOPPED,
        // The content or its details changed, the playing state did not
        UPDATED
    }

    private final State _state;

    private PlaybackSessionStateChangeEvent(State state) {
        _state = state;
    }

    public static PlaybackSessionStateChangeEvent create(State state) {
        return new PlaybackSessionStateChangeEvent(state);
    }

    public State getState() {
        return _state;
    }
}
