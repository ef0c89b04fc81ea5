/*
 * Turns posting, deleting and reporting episode messages into asynchronous repository calls and
 * publishes each step as a state-change event on the event bus. It also exposes an episode's
 * realtime channel as streams of parsed messages and users. Each action needs a logged user,
 * publishes its started event first, then subscribes to the repository call on the io scheduler
 * and publishes success or failure from the observer. Delete and report also record progress under
 * the message's "status" metadata key. Realtime streams listen on an "episode_<id>" channel, parse
 * each event's JSON data and drop events whose JSON fails to parse.
 */
package com.telmezo.data.managers;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EpisodeMessageDeleteStateChangeEvent;
import com.telmezo.data.events.EpisodeMessageReportStateChangeEvent;
import com.telmezo.data.events.EpisodeMessageSendStateChangeEvent;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.User;
import com.telmezo.data.parsers.EpisodeMessageJsonParser;
import com.telmezo.data.parsers.UserJsonParser;
import com.telmezo.data.realtime.RealtimeClient;
import com.telmezo.data.repositories.EpisodeRepository;
import com.telmezo.data.rx.DefaultObserver;
import com.telmezo.data.rx.RxSchedulers;
import com.telmezo.data.util.FormatUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpisodeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EpisodeManager.class);

    private final EventBus _bus;
    private final EpisodeRepository _repository;
    private final RealtimeClient _realtime;
    private final UserManager _userManager;

    public EpisodeManager(EventBus bus, EpisodeRepository repository, RealtimeClient realtime, UserManager userManager) {
        _bus = bus;
        _repository = repository;
        _realtime = realtime;
        _userManager = userManager;
    }

    /**
     * Post a message to the episode. This is an asynchronous operations, so
     * success or error will be published on the event bus.
     */
    public void postMessage(Episode episode, String message) {
        // With no logged user the call returns silently and no event of any kind is published.
        User user = _userManager.getLoggedUser();
        if(user == null) {
            return;
        }

        // Built with message id 0; the id assigned by the repository is copied in by the other
        // overload once the post succeeds.
        EpisodeMessage episodeMessage = new EpisodeMessage(0);
        // The local id is passed to the repository with the post; in realtime events it is kept
        // only for messages authored by the logged user, see EpisodeMessageParser.
        episodeMessage.setLocalId(_generateLocalId());
        episodeMessage.setEpisodeId(episode.getEpisodeId());
        episodeMessage.setText(message);
        // The creation time comes from the device clock, formatted as an ISO date-time in UTC.
        episodeMessage.setCreatedAt(FormatUtil.formatISODateTimeUTC(new Date()));
        episodeMessage.setAuthorId(user.getUserId());
        episodeMessage.setAuthorFullname(user.getFullname());
        episodeMessage.setAuthorSiteUrl(user.getSiteUrl());
        episodeMessage.setAuthorImageOriginalUrl(user.getImageOriginalUrl());
        episodeMessage.setAuthorOwner(true);

        postMessage(episodeMessage);
    }

    /**
     * Also accepts a message built elsewhere; only its episode id, text and local id reach the
     * repository, and the same instance is carried by every event published here.
     */
    public void postMessage(EpisodeMessage message) {
        User user = _userManager.getLoggedUser();
        if(user == null) {
            return;
        }

        // Notify about message being sent
        _bus.publish(EventQueues.EPISODE_MESSAGE_SEND_STATE_CHANGE, EpisodeMessageSendStateChangeEvent.sending(message));

        // Send the message
        _repository.postEpisodeMessage(new Episode(message.getEpisodeId()), message.getText(), message.getLocalId())
            .subscribeOn(RxSchedulers.io())
            .subscribe(new DefaultObserver<EpisodeMessage>() {

                // No observeOn is applied, so this callback and the event it publishes run on the
                // io scheduler or whatever thread the repository emits on, not the caller's
                // thread.
                @Override
                protected void _onNext(EpisodeMessage result) {
                    // Mutates the instance already published in the sending event, so holders of
                    // that reference see the new id too.
                    message.setMessageId(result.getMessageId());

                    // Notify delivered
                    _bus.publish(EventQueues.EPISODE_MESSAGE_SEND_STATE_CHANGE, EpisodeMessageSendStateChangeEvent.sent(message));
                }

                // On failure the message keeps its previous id, which is 0 when it came from the
                // first overload.
                @Override
                protected void _onError(Throwable err) {
                    // Notify an error occurred
                    _bus.publish(EventQueues.EPISODE_MESSAGE_SEND_STATE_CHANGE, EpisodeMessageSendStateChangeEvent.sendFailure(message, err));
                }
            });
    }

    /**
     * Delete an episode message.
     */
    public void deleteMessage(final EpisodeMessage message) {
        User user = _userManager.getLoggedUser();
        if(user == null) {
            return;
        }

        // The status is set before publishing so subscribers to the deleting event already read
        // DELETING from the message.
        message.setMetadata("status", EpisodeMessage.Status.DELETING);

        // Notify about message deletion started
        _bus.publish(EventQueues.EPISODE_MESSAGE_DELETE_STATE_CHANGE, EpisodeMessageDeleteStateChangeEvent.deleting(message));

        // Delete the message
        _repository.deleteEpisodeMessage(message)
            .subscribeOn(RxSchedulers.io())
            .subscribe(new DefaultObserver<Void>() {

                // Completion, not onNext, marks success here because the repository stream carries
                // no value.
                @Override
                protected void _onCompleted() {
                    message.setMetadata("status", EpisodeMessage.Status.DELETE_SUCCESS);

                    // Notify deleted
                    _bus.publish(EventQueues.EPISODE_MESSAGE_DELETE_STATE_CHANGE, EpisodeMessageDeleteStateChangeEvent.deleted(message));
                }

                @Override
                protected void _onError(Throwable err) {
                    // Unlike a send failure, the Throwable is not passed into the failure event;
                    // only the message and its status reach subscribers.
                    message.setMetadata("status", EpisodeMessage.Status.DELETE_FAILURE);

                    // Notify an error occurred
                    _bus.publish(EventQueues.EPISODE_MESSAGE_DELETE_STATE_CHANGE, EpisodeMessageDeleteStateChangeEvent.deleteFailure(message));
                }
            });
    }

    /**
     * Report an episode message.
     */
    public void reportMessage(final EpisodeMessage message) {
        User user = _userManager.getLoggedUser();
        if(user == null) {
            return;
        }

        // Same sequence as deletion: status first, then the reporting event, then the asynchronous
        // call.
        message.setMetadata("status", EpisodeMessage.Status.REPORTING);

        // Notify about message reporting started
        _bus.publish(EventQueues.EPISODE_MESSAGE_REPORT_STATE_CHANGE, EpisodeMessageReportStateChangeEvent.reporting(message));

        // Report the message
        _repository.reportEpisodeMessage(message)
            .subscribeOn(RxSchedulers.io())
            .subscribe(new DefaultObserver<Void>() {

                @Override
                protected void _onCompleted() {
                    message.setMetadata("status", EpisodeMessage.Status.REPORT_SUCCESS);

                    // Notify reported
                    _bus.publish(EventQueues.EPISODE_MESSAGE_REPORT_STATE_CHANGE, EpisodeMessageReportStateChangeEvent.reported(message));
                }

                @Override
                protected void _onError(Throwable err) {
                    // The error is only reflected in the status and event; it is not logged here.
                    message.setMetadata("status", EpisodeMessage.Status.REPORT_FAILURE);

                    // Notify an error occurred
                    _bus.publish(EventQueues.EPISODE_MESSAGE_REPORT_STATE_CHANGE, EpisodeMessageReportStateChangeEvent.reportFailure(message));
                }
            });
    }

    /**
     * Observe episode messages added in realtime.
     */
    public Observable<EpisodeMessage> observeRealtimeMessageAdded(Episode episode) {
        // Each call builds a new parser and filter, so separate subscriptions share no parsing
        // state.
        return _realtime
            .observe(_getEpisodeChannelName(episode), "message_added")
            .flatMap(new EpisodeMessageParser(_userManager))
            .filter(new EpisodeMessageFilter());
    }

    /**
     * Observe episode messages deleted in realtime.
     */
    public Observable<EpisodeMessage> observeRealtimeMessageDeleted(Episode episode) {
        return _realtime
            .observe(_getEpisodeChannelName(episode), "message_deleted")
            .flatMap(new EpisodeMessageParser(_userManager))
            .filter(new EpisodeMessageFilter());
    }

    /**
     * Observe blocked users in realtime.
     */
    public Observable<User> observeRealtimeBlockedUser(Episode episode) {
        // Blocked and unblocked users share the same parser and filter and differ only in the
        // event name observed.
        return _realtime
            .observe(_getEpisodeChannelName(episode), "user_banned")
            .flatMap(new BlockedUserParser())
            .filter(new BlockedUserFilter());
    }

    /**
     * Observe unblocked users in realtime.
     */
    public Observable<User> observeRealtimeUnblockedUser(Episode episode) {
        return _realtime
            .observe(_getEpisodeChannelName(episode), "user_sbanned")
            .flatMap(new BlockedUserParser())
            .filter(new BlockedUserFilter());
    }

    private String _getEpisodeChannelName(Episode episode) {
        // For example an episode with id 42 gives the channel "episode_42".
        return "episode_" + episode.getEpisodeId();
    }

    protected String _generateLocalId() {
        // 130 random bits written in base 32 give at most 26 characters, fewer when the leading
        // digits are zero.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * Transform a Pusher event into an EpisodeMessage instance.
     */
    private class EpisodeMessageParser implements Function<RealtimeClient.Event, Observable<EpisodeMessage>> {

        private final UserManager _userManager;

        public EpisodeMessageParser(UserManager userManager) {
            _userManager = userManager;
        }

        @Override
        public Observable<EpisodeMessage> apply(RealtimeClient.Event event) {
            try {
                // A malformed payload makes the JSONObject constructor or the parser throw
                // JSONException, which is handled below.
                EpisodeMessage message = EpisodeMessageJsonParser.PARSER.parse(new JSONObject(event.getData()));

                // Clear local id if the message wasn't authored by the logged user
                if(!_userManager.isUserLogged() || _userManager.getLoggedUser().getUserId() != message.getAuthorId()) {
                    message.setLocalId(null);
                }

                return Observable.just(message);
            } catch (JSONException err) {
                // Only JSONException is absorbed; the event is logged and turned into an empty
                // observable so flatMap skips it and the stream keeps running.
                LOGGER.warn("Error while parsing episode message received from pusher: " + err.getMessage());
            }

            return Observable.empty();
        }
    }

    /**
     * Filter null messages.
     */
    private class EpisodeMessageFilter implements Predicate<EpisodeMessage> {

        @Override
        public boolean test(EpisodeMessage message) throws Exception {
            // Keeps non-null messages only.
            return message != null;
        }
    }

    /**
     * Transform a Pusher event into a User instance.
     */
    private class BlockedUserParser implements Function<RealtimeClient.Event, Observable<User>> {

        @Override
        public Observable<User> apply(RealtimeClient.Event event) {
            try {
                // Any field the user parser reads from the event data must be valid JSON, or the
                // event is skipped below.
                return Observable.just(UserJsonParser.PARSER.parse(new JSONObject(event.getData())));
            } catch (JSONException err) {
                LOGGER.warn("Error while parsing blocked user received from pusher: " + err.getMessage());
            }

            return Observable.empty();
        }
    }

    /**
     * Filter null user.
     */
    private class BlockedUserFilter implements Predicate<User> {

        @Override
        public boolean test(User user) throws Exception {
            // Keeps non-null users only.
            return user != null;
        }
    }
}
