/*
 * Event on the EPISODE_MESSAGE_REPORT_STATE_CHANGE queue about reporting one message. The private
 * constructor leaves the three factories as the only way to build one, each with its own state, so
 * a listener switches on getState to tell an attempt in progress from its success or failure.
 */
package com.telmezo.data.events;

import com.telmezo.data.models.EpisodeMessage;

public class EpisodeMessageReportStateChangeEvent {

    /**
     * REPORTING marks an attempt under way; REPORTED and REPORT_FAILURE are its two outcomes.
     */
    public enum State {
        REPORTING,
        REPORTED,
        REPORT_FAILURE
    }

    private final State _state;
    private final EpisodeMessage _message;

    private EpisodeMessageReportStateChangeEvent(State state, EpisodeMessage message) {
        _state = state;
        _message = message;
    }

    public static EpisodeMessageReportStateChangeEvent reporting(EpisodeMessage message) {
        return new EpisodeMessageReportStateChangeEvent(State.REPORTING, message);
    }

    public static EpisodeMessageReportStateChangeEvent reported(EpisodeMessage message) {
        return new EpisodeMessageReportStateChangeEvent(State.REPORTED, message);
    }

    public static EpisodeMessageReportStateChangeEvent reportFailure(EpisodeMessage message) {
        return new EpisodeMessageReportStateChangeEvent(State.REPORT_FAILURE, message);
    }

    public State getState() {
        return _state;
    }

    public EpisodeMessage getMessage() {
        return _message;
    }
}
