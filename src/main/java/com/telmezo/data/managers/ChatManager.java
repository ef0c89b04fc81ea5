package com.telmezo.data.managers;

import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.User;
import com.telmezo.data.rx.DefaultObserver;
import com.telmezo.data.rx.RxSchedulers;
import com.telmezo.data.util.ObjectUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds chat state for one tracked episode: up to 100 cached messages (newest first), an unread
 * count, and subjects that re-emit the episode manager's realtime events. The handlers run on the
 * main thread and the state is not synchronized, so callers should use that same thread.
 */
public class ChatManager {

    private final EpisodeManager _episodeManager;
    private final UserManager _userManager;

    private Episode _episode;
    private CompositeDisposable _subscription;
    private final ArrayList<EpisodeMessage> _messages;
    private final PublishSubject<EpisodeMessage> _newMessagesSubject;
    private final PublishSubject<EpisodeMessage> _updatedMessagesSubject;
    private final PublishSubject<EpisodeMessage> _deletedMessagesSubject;
    private final PublishSubject<User> _blockedUserSubject;
    private final PublishSubject<User> _unblockedUserSubject;
    private final PublishSubject<ChatUnreadChange> _unreadChangeSubject;

    private int _unreadCount;
    private boolean _canReadMessages;
    private boolean _notifyNewMessages;

    public ChatManager(EpisodeManager episodeManager, UserManager userManager) {
        _episodeManager = episodeManager;
        _userManager = userManager;
        _episode = null;
        _messages = new ArrayList<>();
        _newMessagesSubject = PublishSubject.create();
        _updatedMessagesSubject = PublishSubject.create();
        _deletedMessagesSubject = PublishSubject.create();
        _blockedUserSubject = PublishSubject.create();
        _unblockedUserSubject = PublishSubject.create();
        _unreadChangeSubject = PublishSubject.create();

        _canReadMessages = false;
        _unreadCount = 0;
    }

    /**
     * Get the unread message count
     *
     * @param episode The episode
     * @return The unread message count
     */
    public int getUnreadCount(Episode episode) {
        // Unread messages are counted only for the tracked episode; any other episode reports 0.
        return ObjectUtil.safeEquals(episode, _episode)
            ? _unreadCount
            : 0;
    }

    /**
     * Enable or disable chat messages notification and unread messages count
     *
     * @param canReadMessages True, to notify and count new messages. False, to ignore.
     */
    public void setCanReadMessages(boolean canReadMessages) {
        _canReadMessages = canReadMessages;

        // When reading stops, a "new" marker left on a cached message is cleared and marking is
        // re-armed. Only the next message from someone else is then flagged.
        if(!_canReadMessages) {

            //
            // Enable chat messages notifications
            //
            _notifyNewMessages = true;

            //
            // Check if we have a new message, to mark it as read.
            //
            for(EpisodeMessage msg : _messages) {
                if(msg.getMetadata("new", boolean.class, false)) {

                    msg.setMetadata("new", false);
                    _updatedMessagesSubject.onNext(msg);

                    // Arming is cleared once a message is flagged, so at most one cached message
                    // carries the marker.
                    break;
                }
            }

        } else {

            //
            // Reset unread count
            //
            _unreadCount = 0;

            // Announced only with a tracked episode, since the change event names an episode.
            if(_episode != null) {
                _unreadChangeSubject.onNext(new ChatUnreadChange(_episode, 0));
            }

            //
            // Disable chat messages notifications
            //
            _notifyNewMessages = false;
        }
    }

    /**
     * Switch current tracked episode
     *
     * @param episode The episode to track
     */
    public List<EpisodeMessage> switchTo(Episode episode) {

        // The same episode, including null to null, keeps its subscriptions and returns a copy of
        // the cache, so callers can modify the result freely.
        if(ObjectUtil.safeEquals(_episode,episode)) {

            //
            // No episode changes
            //
            return new LinkedList<>(_messages);

        } else {

            //
            // Unsubscribe from observers
            //
            if(_subscription != null) {
                // Disposed before clearing, so no handler of the old episode can add to the cache
                // of the new one.
                _subscription.dispose();
                _subscription = null;
            }

            //
            // Clear
            //
            _messages.clear();
            _unreadCount = 0;

            if(_episode != null) {
                // The old episode is told its unread count dropped to 0 before the switch; the new
                // one then also starts at 0.
                _unreadChangeSubject.onNext(new ChatUnreadChange(_episode, 0));
            }

            //
            // Notify switched episode
            //
            _episode = episode;
            // Marking of new messages stays off until setCanReadMessages(false) re-arms it.
            _notifyNewMessages = false;

            if(_episode != null) {
                _unreadChangeSubject.onNext(new ChatUnreadChange(_episode, 0));

                //
                // Subscribe for new realtime messages
                //
                _subscription = new CompositeDisposable(
                    _episodeManager.observeRealtimeMessageAdded(episode).observeOn(RxSchedulers.mainThread()).subscribeWith(new HandleNewMessages()),
                    _episodeManager.observeRealtimeMessageDeleted(episode).observeOn(RxSchedulers.mainThread()).subscribeWith(new HandleDeletedMessages()),
                    _episodeManager.observeRealtimeBlockedUser(episode).observeOn(RxSchedulers.mainThread()).subscribeWith(new HandleBlockedUser()),
                    _episodeManager.observeRealtimeUnblockedUser(episode).observeOn(RxSchedulers.mainThread()).subscribeWith(new HandleUnblockedUser()));
            }

            // A switch returns an empty list; messages arrive only through the realtime
            // subscriptions.
            return new LinkedList<>();
        }
    }

    /**
     * Create a realtime "new episode message added" observer
     *
     * @return The observer
     */
    public Observable<EpisodeMessage> observeRealtimeMessageAdded() {
        return _newMessagesSubject;
    }

    /**
     * Create a realtime "episode message updated" observer
     *
     * @return The observer
     */
    public Observable<EpisodeMessage> observeRealtimeMessageUpdated() {
        return _updatedMessagesSubject;
    }

    /**
     * Create a realtime "episode message deleted" observer
     *
     * @return The observer
     */
    public Observable<EpisodeMessage> observeRealtimeMessageDeleted() {
        return _deletedMessagesSubject;
    }

    /**
     * Create a realtime "chat unread" observer
     *
     * @return The observer
     */
    public Observable<ChatUnreadChange> observeRealtimeUnreadMessages() {
        return _unreadChangeSubject;
    }

    /**
     * Create a realtime "user message blocked" observer
     *
     * @return The observer
     */
    public Observable<User> observeRealtimeBlockedUser() {
        return _blockedUserSubject;
    }

    /**
     * Create a realtime "user message unblocked" observer
     *
     * @return The observer
     */
    public Observable<User> observeRealtimeUnblockedUser() {
        return _unblockedUserSubject;
    }

    /**
     * Chat unread change
     */
    public static class ChatUnreadChange {

        private final Episode _episode;
        private final int _unread;

        public ChatUnreadChange(Episode episode, int unread) {
            _episode = episode;
            _unread = unread;
        }

        public Episode getEpisode() {
            return _episode;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof ChatUnreadChange) {
                ChatUnreadChange other = (ChatUnreadChange) object;
                return ObjectUtil.safeEquals(_episode, other._episode) && _unread == other._unread;
            }

            return false;
        }
    }

    /**
     * Handle new message events
     */
    private class HandleNewMessages extends DefaultObserver<EpisodeMessage> {
        @Override
        protected void _onNext(EpisodeMessage msg) {

            boolean isOwnMessage;

            // Own messages are never flagged as new and never counted as unread.
            if(_userManager.isUserLogged() && _userManager.getLoggedUser().getUserId() == msg.getAuthorId()) {
                isOwnMessage = true;
            } else {
                isOwnMessage = false;
            }

            //
            // Add to cached messages (limit to 100)
            //
            _messages.add(0, msg);

            if(!isOwnMessage && _notifyNewMessages) {
                _notifyNewMessages = false;
                msg.setMetadata("new", true);
            }

            // Emitted after the metadata is set, so subscribers already see the "new" flag.
            _newMessagesSubject.onNext(msg);

            //
            // Increment unread messages count
            //
            if(!isOwnMessage && !_canReadMessages) {
                _unreadCount++;
                _unreadChangeSubject.onNext(new ChatUnreadChange(_episode, _unreadCount));
            }

            // Trimmed after emitting; the oldest messages sit at the end, so for example a 101st
            // message drops the last entry.
            while(_messages.size() > 100) {
                _messages.remove(_messages.size()-1);
            }
        }
    }

    /**
     * Handle deleted message events
     */
    private class HandleDeletedMessages extends DefaultObserver<EpisodeMessage> {
        @Override
        protected void _onNext(EpisodeMessage msg) {
            // Removal relies on EpisodeMessage equality; subscribers are notified even when the
            // message was not cached.
            _messages.remove(msg);
            _deletedMessagesSubject.onNext(msg);
        }
    }

    /**
     * Handle blocked user message event
     */
    private class HandleBlockedUser extends DefaultObserver<User> {
        @Override
        protected void _onNext(User user) {

            //
            // Remove all messages by the blocked user
            //
            Iterator<EpisodeMessage> it = _messages.iterator();

            // Removing through the iterator avoids a ConcurrentModificationException while
            // scanning the list.
            while(it.hasNext()) {
                EpisodeMessage msg = it.next();
                if(user.getUserId() == msg.getAuthorId()) {
                    it.remove();
                }
            }

            _blockedUserSubject.onNext(user);
        }
    }

    /**
     * Handle unblocked user message event
     */
    private class HandleUnblockedUser extends DefaultObserver<User> {
        @Override
        protected void _onNext(User user) {
            _unblockedUserSubject.onNext(user);
        }
    }
}
