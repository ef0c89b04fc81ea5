package com.telmezo.data.realtime;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Realtime events (Pusher events) of public channels. The connection opens on the first
 * observer; each channel is subscribed once and stays so.
 */
public class RealtimeClient {

    /**
     * A received event.
     */
    public static class Event {
        private final String _data;

        public Event(String data) {
            _data = data;
        }

        /**
         * The payload as sent, usually JSON.
         */
        public String getData() {
            return _data;
        }
    }

    private final Pusher _pusher;

    /**
     * @param key The app key
     * @param host The realtime server host
     * @param port Its WebSocket port
     * @param encrypted Whether to use TLS
     */
    public RealtimeClient(String key, String host, int port, boolean encrypted) {
        PusherOptions options = new PusherOptions()
            .setHost(host)
            .setWsPort(port)
            .setWssPort(port)
            .setUseTLS(encrypted);

        _pusher = new Pusher(key, options);
    }

    /**
     * The events of that name on the channel. Disposing the observer unbinds its listener.
     */
    public Observable<Event> observe(final String channelName, final String eventName) {
        return Observable.create(new ObservableOnSubscribe<Event>() {
            @Override
            public void subscribe(final ObservableEmitter<Event> emitter) {
                final Channel channel = _getChannel(channelName);
                final SubscriptionEventListener listener = new SubscriptionEventListener() {
                    @Override
                    public void onEvent(PusherEvent event) {
                        emitter.onNext(new Event(event.getData()));
                    }
                };

                channel.bind(eventName, listener);

                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        channel.unbind(eventName, listener);
                    }
                });
            }
        });
    }

    private synchronized Channel _getChannel(String channelName) {
        // connect() does nothing while connected or connecting.
        _pusher.connect();

        Channel channel = _pusher.getChannel(channelName);
        return channel != null ? channel : _pusher.subscribe(channelName);
    }
}
