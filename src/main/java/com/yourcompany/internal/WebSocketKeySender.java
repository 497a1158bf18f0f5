/*
 * Sends a single key press to a device over a WebSocket, connecting only when a key is sent.
 * sendKey stores the key and callback, then connect() either dispatches at once when already
 * connected or opens an AsyncWebSocket on currentUri. On connect, onCommandReady sends the key as
 * a button text frame, reports success and resets the command. On an error or disconnect,
 * tryFallbackUri switches to fallbackUri once; otherwise the callback receives the failure. A
 * successful connection to the fallback promotes it to primaryUri and drops fallbackUri, so later
 * reconnects use only that address.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.net.URI;

import javax.net.ssl.TrustManager;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebSocketKeySender {

    public static final String TAG = "ef";

    public static final String KEY_ENTER = "ENTER";
    public static final String KEY_DASH = "DASH";

    public enum CommandType {SEND_KEY, NONE}

    public URI currentUri; // The URI might change in the first connection attempt between primary and fallback
    public URI primaryUri; // The primary URI for the WebSocket connection
    public URI fallbackUri; // The fallback URI for the WebSocket connection

    /**
     * Set true in onConnect. Set false when an error or disconnect is not followed by a fallback
     * attempt. While true, connect() reuses the existing socket.
     */
    public boolean connected;
    public AsyncWebSocket socket;
    /**
     * Holds one command at a time, and reset() clears it after success or failure. A second
     * sendKey before then replaces the first callback, which is then never called.
     */
    public ICommandCallback<Boolean> commandCallback;

    public String pendingKey; // For tracking of send key operation

    /**
     * Null until the first sendKey or reset(). onCommandReady acts only on SEND_KEY, and
     * notifyFailure returns only on NONE.
     */
    public CommandType commandType;

    public TrustManager[] trustManagers;

    public WsMetricsListener metricsListener;

    public WebSocketKeySender(URI primaryUri, URI fallbackUri) {
        this.connected = false;
        this.primaryUri = primaryUri;
        this.fallbackUri = fallbackUri;
        this.currentUri = primaryUri;
    }

    public void sendEnter(ICommandCallback<Boolean> cb) {
        sendKey(KEY_ENTER, cb);
    }

    public void sendKey(String key, ICommandCallback<Boolean> cb) {
        if (commandCallback != null) {
            // Only warns; the overwrite still proceeds.
            Logger.w(TAG, "Rewriting an existing command callback --- should not happen!");
        }
        commandType = CommandType.SEND_KEY;
        commandCallback = cb;
        pendingKey = key;
        connect();
    }

    public void sendButton(String key) {
        final String KEY_PREFIX = "type:button\nname:";
        final String KEY_SUFFIX = "\n\n";
        // For key "ENTER" the message is "type:button\nname:ENTER\n\n".
        String message = KEY_PREFIX + key + KEY_SUFFIX;

        // With no socket nothing is sent, though the message is still logged.
        if (socket != null) {
            socket.send(message);
        }
        Logger.v(TAG, "Sent message = " + message);
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    public void setMetricsListener(@NonNull WsMetricsListener metricsListener) {
        this.metricsListener = metricsListener;
    }

    public final void reset() {
        // The pending key and the connection are left as they are.
        commandType = CommandType.NONE;
        commandCallback = null;
    }

    // Connect to URI
    public final void connect() {
        // If already connected, skip
        if(connected) {
            // When already connected, the pending command is dispatched at once on the existing
            // socket.
            onCommandReady();
            return;
        }

        // With no URI the method returns without a callback, and the pending command stays set.
        if (currentUri == null) {
            Logger.w(TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(TAG, "Connecting to WebSocket address = " + currentUri);
        socket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
            @Override
            public void onConnect() {
                Logger.v(TAG, "Websocket connection success to " + currentUri);
                connected = true;
                // A reference comparison: the fallback is promoted only when currentUri is the
                // same object that tryFallbackUri assigned.
                if (currentUri == fallbackUri) {
                    primaryUri = fallbackUri;
                }
                // Cleared after any successful connection, so later failures never retry the
                // fallback.
                fallbackUri = null;
                onCommandReady();
            }

            @Override
            public void onMessage(String s) {
                Logger.v(TAG, "Websocket got message " + s);
                logMessage(s);
            }

            @Override
            public void onMessage(byte[] bytes) {
            }

            @Override
            public void onDisconnect(int i, String s) {
                Logger.v(TAG, "Websocket disconnection " + currentUri + " code=" + i + " reason=" + s);
                // A null reason is replaced before it is used for the metrics report and the error
                // text.
                if (s == null) {
                    s = "unknown disconnection";
                }
                // reportFailure records metrics only while connected is still false, so a drop
                // after a successful handshake is not reported.
                reportFailure(s);

                // ALWAYS RETRY FALLBACK IF WITHIN CONNECTING STAGE
                if (tryFallbackUri()) {
                    return;
                }

                // CLEANUP AND NOTIFY
                connected = false;
                // The next connect() starts from primaryUri, which is the fallback address if that
                // one had connected.
                currentUri = primaryUri;
                BelsarioError err = BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected: " + s);
                notifyFailure(err);
            }

            @Override
            public void onError(BelsarioError belsarioError) {
                Logger.v(TAG, "Websocket connection error = " + belsarioError.toString());
                String errorMessage = belsarioError.getLocalizedMessage();
                reportFailure(errorMessage);

                // ALWAYS RETRY FALLBACK
                if (tryFallbackUri()) {
                    return;
                }

                // CLEANUP AND NOTIFY
                connected = false;
                currentUri = primaryUri;
                notifyFailure(belsarioError); // passes the original error from socket
            }
        }, null);

        if (isSecure()) {
            // Trust managers are applied only for a wss scheme, and only if set before connect()
            // runs.
            socket.setTrustManagers(trustManagers);
        }
        socket.connect();
    }

    public final void onCommandReady() {
        // If reset has already been called
        if (commandType == CommandType.NONE) return;

        if (commandType == CommandType.SEND_KEY) {
            sendButton(pendingKey);
            if (commandCallback != null) {
                Logger.v(TAG, "Calling success callback");
                commandCallback.onSuccess(true);
            }
            reset();
        }
    }

    public final void notifyFailure(BelsarioError err) {
        if (commandType == CommandType.NONE) return;

        if (commandCallback != null) {
            commandCallback.onFailure(err);
        }
        reset();
    }

    public final boolean tryFallbackUri() {
        // Example: primary A fails and fallback B differs, so currentUri becomes B and connect()
        // runs again. If B also fails, fallbackUri equals currentUri, so false is returned and the
        // failure is reported.
        if (fallbackUri != null && fallbackUri != currentUri) {
            Logger.v(TAG, "Retrying with fallback uri = " + fallbackUri);
            currentUri = fallbackUri;
            socket = null;
            connect();
            return true;
        }
        return false;
    }

    public final void logMessage(String m) {
        Logger.v(TAG, "onWSMessage : " + m);
    }

    // Report metrics if WebSocket handshake not succeeded
    public final void reportFailure(String failureReason) {
        // Reported only when a listener is set and no handshake has succeeded yet.
        if (metricsListener != null && !connected) {
            MetricsProperties props = new MetricsProperties();

            String failureValue = isSecure() ?
                    "WSS_CONNECTION_FAILURE" :
                    "WS_CONNECTION_FAILURE";

            props.put(MetricsProperties.Key.FAILURE_VALUE, failureValue);
            props.put(MetricsProperties.Key.FAILURE_REASON, failureReason);

            metricsListener.reportFailure(props);
        }
    }

    public final boolean isSecure() {
        String currentUriScheme = currentUri != null ? currentUri.getScheme() : null;
        // The comparison ignores case, so "WSS" also counts. A null URI or a URI with no scheme
        // gives false.
        return currentUriScheme != null && currentUriScheme.equalsIgnoreCase("wss");
    }
}
