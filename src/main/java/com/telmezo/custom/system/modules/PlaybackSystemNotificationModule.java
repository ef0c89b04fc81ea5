/*
 * Runs the media playback notification inside SystemNotificationsService. onCreate injects
 * dependencies and builds one PendingIntent per control action. It shows the notification in the
 * foreground if audio is already playing. It then subscribes to playback session state events on
 * the main thread. Taps on those intents return through onIntent, which maps each action onto a
 * PlaybackManager call. Each state event switches foreground mode and rebuilds the notification
 * from current PlaybackManager state. onDestroy disposes the subscription before the base
 * teardown.
 */
package com.telmezo.custom.system.modules;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;

import com.telmezo.custom.Application;
import com.telmezo.custom.common.NavigationHelper;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.playback.PlaybackMediaSessionManager;
import com.telmezo.custom.prod.app_c_48231.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.RxSchedulers;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

public class PlaybackSystemNotificationModule extends BaseSystemNotificationModule {

    @Inject
    EventBus _bus;

    @Inject
    DataManager _dataManager;

    @Inject
    PlaybackManager _playbackManager;

    @Inject
    PlaybackMediaSessionManager _playbackMediaSessionManager;

    @Inject
    ImageLoader _imageLoader;

    private Disposable _subscription;
    private PendingIntent _pauseIntent;
    private PendingIntent _playIntent;
    private PendingIntent _previousIntent;
    private PendingIntent _nextIntent;
    private PendingIntent _openIntent;

    public PlaybackSystemNotificationModule(SystemNotificationsService context, int notificationId, ImageLoader imageLoader) {
        super(context, notificationId, imageLoader, R.drawable.player_mini_placeholder_48dp);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection must come before anything below, because _playbackManager, _bus and the other
        // injected fields are null until then.
        Application.injector().inject(this);

        // All five intents share request code 0 but remain distinct PendingIntents because their
        // actions differ, and actions take part in PendingIntent matching.
        _pauseIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        _playIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        _previousIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_PREV", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        _nextIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        _openIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);


        // The starting state mirrors current playback. When nothing is playing, the same exit call
        // as the STOPPED event is used.
        if (_playbackManager.isPlaying()) {
            enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
        } else {
            exitForeground(true);
        }

        // observeOn keeps builder creation and foreground changes on the main thread. The
        // Disposable is kept so onDestroy can end the subscription.
        _subscription = _bus.queue(EventQueues.PLAYBACK_SESSION_STATE_CHANGE).observeOn(RxSchedulers.mainThread()).subscribe(new HandlePlaybackSessionChange());
    }

    @Override
    public void onIntent(Intent intent, int flags, int startId) {
        // The base class sees every intent first. Here a null intent or an unrecognised action
        // falls through all branches and does nothing.
        super.onIntent(intent, flags, startId);

        String action = intent != null ? intent.getAction() : null;

        if ("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT".equals(action)) {
            _playbackManager.moveNext();
        } else if ("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_PREV".equals(action)) {
            _playbackManager.movePrev();
        } else if ("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY".equals(action)) {
            _playbackManager.play();
        } else if ("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE".equals(action)) {
            _playbackManager.pause();
        } else if ("com.telmezo.custom.prod.app_c_48231.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN".equals(action)) {
            NavigationHelper.openPlayer(getService());
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers teardown without a subscription, and clearing the field makes a
        // second call harmless.
        if (_subscription != null) {
            _subscription.dispose();
            _subscription = null;
        }

        super.onDestroy();
    }

    /**
     * Actions are added in the order previous, play or pause, next. The play/pause button
     * therefore sits at index 1 when previous is available, otherwise at index 0, which the
     * compact view below relies on.
     */
    private NotificationCompat.Builder _createNotificationBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getService());
        Resources res = getService().getResources();


        // Previous episode
        if (_playbackManager.canMovePrev()) {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp, res.getString(R.string.action_playback_prev_episode), _previousIntent);
        }

        // Pause / Play
        if (_playbackManager.isPlaying()) {
            builder.addAction(R.drawable.ic_pause_white_24dp, res.getString(R.string.action_pause), _pauseIntent);
        } else {
            builder.addAction(R.drawable.ic_play_arrow_white_24dp, res.getString(R.string.action_play), _playIntent);
        }

        // Next episode
        if (_playbackManager.canMoveNext()) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp, res.getString(R.string.action_playback_next_episode), _nextIntent);
        }

        // Set the fields
        String title = _playbackManager.getCurrentContentTitle();
        String content = _playbackManager.getCurrentContentSubtitle();
        // Used when the current title is null, such as before content metadata is available.
        String defaultTitle = getResources().getString(R.string.common_loading);
        UserApplication app = _dataManager.getApplication();
        // Without application data, the color falls back to the app's primary color resource.
        int color = app != null ? app.getPrimaryColor() : ContextCompat.getColor(getService(), R.color.primary);

        // setWhen(0) pins the timestamp. Ongoing follows playback, so a paused notification can be
        // swiped away while a playing one cannot.
        builder.setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(color)
                .setContentIntent(_openIntent)
                .setContentTitle(title != null ? title : defaultTitle)
                .setContentText(content)
                .setWhen(0)
                .setOngoing(_playbackManager.isPlaying());

        // Media session
        MediaSessionCompat.Token token = _playbackMediaSessionManager.getSessionToken();

        // Without a session token the notification has no MediaStyle and keeps the default
        // lock-screen visibility.
        if (token != null) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(_playbackManager.canMovePrev() ? 1 : 0)
                            .setMediaSession(token));
        }

        return builder;
    }

    private void _showNotification() {
        NotificationCompat.Builder builder = _createNotificationBuilder();

        // The base show() receives the current image URL along with the builder.
        show(builder, _playbackManager.getCurrentContentImageUrl());
    }

    private void _updateNotification() {
        // Refreshes only a notification that is already visible and has loaded content, so an
        // update event never brings back a removed notification.
        if (isVisible() && _playbackManager.isLoaded()) {
            _showNotification();
        }
    }

    // MARK: Events


    private class HandlePlaybackSessionChange extends DefaultConsumer<PlaybackSessionStateChangeEvent> {

        @Override
        protected void _accept(PlaybackSessionStateChangeEvent event) {
            // Each event rebuilds the notification from current PlaybackManager state, not from
            // the event.
            switch (event.getState()) {
                case PLAYING:
                    enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
                    break;

                // PAUSED leaves the foreground, then rebuilds the notification so the button shows
                // play and it is no longer ongoing.
                case PAUSED:
                    exitForeground(false);
                    _updateNotification();
                    break;

                // Unlike PAUSED, STOPPED exits with true and does no refresh.
                case STOPPED:
                    exitForeground(true);
                    break;

                case UPDATED:
                    _updateNotification();
                    break;

                // Any other state is ignored.
                default:
                    break;
            }
        }
    }
}
