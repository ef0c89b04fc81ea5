/*
 * Declares one typed Queue constant per event stream. EventBus keys a subject on each of these
 * objects, and the type parameter limits publish and queue to that stream's event type. The
 * contents and device country queues share CountryChangeEvent yet stay separate streams, because
 * each is its own object.
 */
package com.telmezo.data.events;

/**
 * The event bus queues. Each queue carries one event type.
 */
public class EventQueues {

    public static final Queue<PlaybackSessionStateChangeEvent> PLAYBACK_SESSION_STATE_CHANGE = new Queue<>("playback_session_state_change");
    public static final Queue<PlaybackEpisodeChangeEvent> PLAYBACK_EPISODE_CHANGE = new Queue<>("playback_episode_change");
    public static final Queue<AuthInvalidationEvent> AUTH_INVALIDATION = new Queue<>("auth_invalidation");
    public static final Queue<PreferenceChangeEvent> PREFERENCE_CHANGE = new Queue<>("preference_change");
    public static final Queue<LanguageChangeEvent> LOCALE_CONTENTS_LANGUAGE_CHANGE = new Queue<>("locale_contents_language_change");
    public static final Queue<CountryChangeEvent> LOCALE_CONTENTS_COUNTRY_CHANGE = new Queue<>("locale_contents_country_change");
    /**
     * Same event type as the contents country queue, but a distinct object, so a subscriber to one
     * never sees the other's events.
     */
    public static final Queue<CountryChangeEvent> LOCALE_DEVICE_COUNTRY_CHANGE = new Queue<>("locale_device_country_change");
    public static final Queue<EpisodeChaptersAvailableEvent> EPISODE_CHAPTERS_AVAILABLE = new Queue<>("episode_chapters_available");
    public static final Queue<EpisodeMessageSendStateChangeEvent> EPISODE_MESSAGE_SEND_STATE_CHANGE = new Queue<>("episode_message_send_state_change");
    public static final Queue<EpisodeMessageDeleteStateChangeEvent> EPISODE_MESSAGE_DELETE_STATE_CHANGE = new Queue<>("episode_message_delete_state_change");
    public static final Queue<EpisodeMessageReportStateChangeEvent> EPISODE_MESSAGE_REPORT_STATE_CHANGE = new Queue<>("episode_message_report_state_change");

    /**
     * A queue, typed by the events it carries. Queues are compared by identity.
     */
    public static class Queue<T> {
        /**
         * Used only by toString, for logs; it plays no part in matching, so a new Queue built with
         * an existing name gets its own subject and reaches none of the old one's subscribers.
         */
        private final String _name;

        public Queue(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }
    }
}
