// A minimal Pusher-protocol (protocol 7) relay standing in for the realtime server in tests.
// Only what pusher-java-client and the tests use: connection_established, subscribe/unsubscribe,
// ping/pong, and server-side triggering of events on a channel.
package com.telmezo.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RealtimeRelay {

    // channel -> connections subscribed to it; guarded by itself (also the monitor awaitSubscribed waits on)
    private final Map<String, Set<WebSocket>> _channels = new HashMap<String, Set<WebSocket>>();
    private final CountDownLatch _started = new CountDownLatch(1);
    private final WebSocketServer _server;
    private volatile Exception _startError;

    public RealtimeRelay() {
        // port 0: the OS picks a free port, getPort() reports it once bound
        _server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onStart() {
                _started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // data is a JSON string; socket_id just has to look like "digits.digits"
                send(conn, "pusher:connection_established", null,
                        "{\"socket_id\":\"123.456\",\"activity_timeout\":120}");
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                synchronized (_channels) {
                    for (Set<WebSocket> subscribers : _channels.values()) {
                        subscribers.remove(conn);
                    }
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                handle(conn, JsonParser.parseString(message).getAsJsonObject());
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                // a null connection means the server itself failed, e.g. it could not bind
                if (conn == null) {
                    _startError = ex;
                    _started.countDown();
                }
            }
        };
        _server.setReuseAddr(true);
    }

    // Binds to 127.0.0.1 on a free port; returns once the server accepts connections.
    public void start() {
        _server.start();
        try {
            if (!_started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("relay did not start within 10s");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (_startError != null) {
            throw new IllegalStateException("relay failed to start", _startError);
        }
    }

    public int getPort() {
        return _server.getPort();
    }

    // Sends the event to every connection subscribed to the channel; data goes out as a JSON string.
    public void trigger(String channel, String event, String data) {
        List<WebSocket> targets = new ArrayList<WebSocket>();
        synchronized (_channels) {
            if (_channels.containsKey(channel)) {
                targets.addAll(_channels.get(channel));
            }
        }
        for (WebSocket conn : targets) {
            send(conn, event, channel, data);
        }
    }

    // Waits until at least one connection is subscribed to the channel.
    public boolean awaitSubscribed(String channel, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (_channels) {
            while (!_channels.containsKey(channel) || _channels.get(channel).isEmpty()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    _channels.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }

    public void stop() {
        // A close code in 4000-4099 tells a Pusher client not to reconnect, so no client outlives
        // its relay and later joins another one bound to the same port.
        for (WebSocket conn : _server.getConnections()) {
            conn.close(4000, "relay stopped");
        }
        try {
            _server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(WebSocket conn, JsonObject message) {
        String event = message.has("event") ? message.get("event").getAsString() : "";
        if ("pusher:ping".equals(event)) {
            send(conn, "pusher:pong", null, "{}");
            return;
        }
        boolean subscribe = "pusher:subscribe".equals(event);
        if (!subscribe && !"pusher:unsubscribe".equals(event)) {
            return; // client events, auth etc. are not needed
        }
        // "data" may arrive as a JSON object or as a string holding JSON
        JsonElement data = message.get("data");
        JsonObject body = data.isJsonPrimitive()
                ? JsonParser.parseString(data.getAsString()).getAsJsonObject() : data.getAsJsonObject();
        String channel = body.get("channel").getAsString();
        synchronized (_channels) {
            if (!_channels.containsKey(channel)) {
                _channels.put(channel, new HashSet<WebSocket>());
            }
            if (subscribe) {
                _channels.get(channel).add(conn);
                _channels.notifyAll();
            } else {
                _channels.get(channel).remove(conn);
            }
        }
        if (subscribe) {
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
        }
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("event", event);
        if (channel != null) {
            json.addProperty("channel", channel);
        }
        json.addProperty("data", data);
        try {
            conn.send(json.toString());
        } catch (WebsocketNotConnectedException e) {
            // the client went away meanwhile; nothing to deliver
        }
    }
}
