/*
 * Queues commands and sends them one at a time over a single WebSocket. processEvent drives a
 * small state machine: addCommand feeds COMMAND_ADDED, the socket listener feeds WS_CONNECTED and
 * WS_DISCONNECTED, and processResponse feeds COMMAND_PROCESSING_COMPLETED once a reply ends the
 * current command. A failed connection attempt is retried once on the fallback URI. If that
 * fallback connects, it becomes the primary URI. The queue, state and current command are shared
 * between callers and socket callbacks, and several paths take the instance lock.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Queues up commands and sends them one at a time over a WebSocket.
 */
public class CommandSocket {

    public static final String TAG = "ze";

    /**
     * Null until openWebSocket builds it. Reset to null on disconnect and before a fallback retry,
     * so the next open creates a fresh socket instead of logging a duplicate call.
     */
    public AsyncWebSocket webSocket;

    /**
     * Reconnection after WS_DISCONNECTED starts from primaryUri. After a successful connect
     * through the fallback, it holds the former fallback.
     */
    public URI primaryUri;
    /**
     * Tried at most once per failed attempt. It is set to null after any successful connect, so
     * later drops are not retried.
     */
    public URI fallbackUri;
    /**
     * Address the current or next socket uses; isSecureScheme reads its scheme.
     */
    public URI currentUri;
    /**
     * Applied only when the socket is created and only for a wss scheme.
     */
    public TrustManager[] trustManagers;
    /**
     * May be null, in which case connection failures are not reported.
     */
    public WsMetricsListener metricsReporter;

    /**
     * Set true in onConnect. Set false when a disconnect or error is not followed by a fallback
     * retry. While it is true, openWebSocket returns immediately.
     */
    public boolean socketOpen = false;

    public CommandSocket(URI primaryUri, URI fallbackUri) {
        this.commandQueue = new CopyOnWriteArrayList<>();
        this.primaryUri = primaryUri;
        this.fallbackUri = fallbackUri;
        this.currentUri = primaryUri;
    }
    /**
     * PROCESSING_COMMAND means one command has been sent and its reply is awaited. isConnected
     * counts it as connected.
     */
    public enum ConnectionState {
        CONNECTED,
        PROCESSING_COMMAND,
        NOT_CONNECTED
    }

    public enum ConnectionEvent {
        COMMAND_ADDED,
        WS_CONNECTED,
        WS_DISCONNECTED,
        COMMAND_PROCESSING_COMPLETED,
        NONE
    }

    public ConnectionState state = ConnectionState.NOT_CONNECTED;
    /**
     * Command whose reply is awaited; null between commands and after a disconnect.
     */
    public ResponseHandler currentCommand;
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so logCommandQueue cannot hit a
     * ConcurrentModificationException while other threads add. Order is FIFO: commands are
     * appended at the tail and taken from index 0.
     */
    public final List<ResponseHandler> commandQueue;

    /**
     * Appends the command and runs COMMAND_ADDED under the same lock. Two quick calls while
     * NOT_CONNECTED both reach openWebSocket, and the second one returns early or logs a
     * duplicate. Both commands are then sent in order, starting at WS_CONNECTED.
     */
    public void addCommand(ResponseHandler command) {
        synchronized (this) {
            Logger.v(TAG, "Add command - " + command);
            commandQueue.add(command);
            processEvent(ConnectionEvent.COMMAND_ADDED);
        }
    }

    /**
     * Drops pending commands only; the in-flight currentCommand is left as is.
     */
    public void clearCommands() {
        commandQueue.clear();
    }

    @VisibleForTesting
    public synchronized void processEvent(ConnectionEvent event) {
        Logger.v(TAG, "Process event = " + event + ", current state = " + state);
        logCommandQueue();
        switch (event) {
            case COMMAND_ADDED:
                // If not connected, we connect to the WebSocket
                if (state == ConnectionState.NOT_CONNECTED) {
                    // State stays NOT_CONNECTED until onConnect reports WS_CONNECTED, which sends
                    // the head of the queue.
                    openWebSocket();
                } else if (state == ConnectionState.CONNECTED) {
                    // If WebSocket is connected, then just send the command immediately
                    sendNextCommand();
                } else if (state == ConnectionState.PROCESSING_COMMAND) {
                    // Already processing command, then wait
                }
                break;
            case WS_CONNECTED:
                // Uses a reference comparison, which matches because retryWithFallbackUri assigns
                // the fallbackUri object itself to currentUri.
                state = ConnectionState.CONNECTED;

                // If connected through the fallback URI, make it the primary one
                if (currentUri == fallbackUri) {
                    primaryUri = fallbackUri;
                }

                // Clearing the fallback here makes retryWithFallbackUri return false for any later
                // failure, so a drop after a successful connect goes straight to WS_DISCONNECTED.
                fallbackUri = null;

                // Any stale command from before the connect is dropped. sendNextCommand then
                // installs the head of the queue.
                clearCurrentCommand();
                // Send the commands in the queue to server
                sendNextCommand();
                break;
            case COMMAND_PROCESSING_COMPLETED:
                // With an empty queue, sendNextCommand does nothing and the state stays CONNECTED,
                // so the next addCommand sends at once.
                state = ConnectionState.CONNECTED;
                clearCurrentCommand();
                sendNextCommand();
                break;
            case WS_DISCONNECTED:
                // Queued commands survive a disconnect, and the next COMMAND_ADDED reopens the
                // socket. The in-flight command was already failed by the listener before this
                // event.
                state = ConnectionState.NOT_CONNECTED;
                clearCurrentCommand();

                currentUri = primaryUri;

                // Re-create the WebSocket on the next connect
                webSocket = null;
                break;
            default:
                break;
        }
    }

    @VisibleForTesting
    public void setCurrentCommand(ResponseHandler command) {
        synchronized (this) {
            currentCommand = command;
        }
    }

    @VisibleForTesting
    public void sendNextCommand() {
        if (commandQueue.size() > 0) {
            ResponseHandler command = commandQueue.remove(0);
            setCurrentCommand(command);
            state = ConnectionState.PROCESSING_COMMAND;

            String request = getCurrentCommand().toJson().toString();
            Logger.v(TAG, "Sending JSON request = " + request);

            if (webSocket != null) {
                // Fire-forget mode
                webSocket.send(request);
            }
        }
    }

    @VisibleForTesting
    public void processResponse(String responseStr) {
        Logger.v(TAG, "ProcessResponse [" + state + "]: " + responseStr);
        if ( state == ConnectionState.PROCESSING_COMMAND ) {
            try {
                JSONObject response = new JSONObject(responseStr);
                ResponseHandler.ResponseStatus responseStatus = getCurrentCommand().parseResponse(response);
                if (responseStatus == ResponseHandler.ResponseStatus.SUCCESS
                        || responseStatus == ResponseHandler.ResponseStatus.FAILURE) {
                    // Command processing is completed only in case of success or failure
                    processEvent(ConnectionEvent.COMMAND_PROCESSING_COMPLETED);
                }
            } catch (JSONException e) {
                Logger.e(TAG, "ProcessResponse: Got JSONException = ", e);

                // Reporting command failure
                failCurrentCommand(BelsarioError.
                        newError("GENERIC_ERROR", e.getLocalizedMessage()));
                processEvent(ConnectionEvent.COMMAND_PROCESSING_COMPLETED);

            }
        } else {
            // Such a message is only logged and then dropped.
            Logger.v(TAG, "Got a response when no command is processing - " + responseStr);
        }
    }

    @VisibleForTesting
    public void failCurrentCommand(BelsarioError error) {
        synchronized (this) {
            if ( currentCommand != null) {
                Logger.v(TAG, "Calling command failure");
                currentCommand.fail(error);
            }
        }
    }

    /**
     * Initialize the WebSocket and open connection to TV.
     */
    public final void openWebSocket() {

if ( socketOpen )
{
    return;
}
        // A null currentUri leaves the state NOT_CONNECTED; a later COMMAND_ADDED tries again.
        if ( currentUri == null ) {
            Logger.w(TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(TAG, "Connecting to WebSocket address = " + currentUri + " mAsyncWebSocket = " + webSocket);

        if (webSocket == null) {
            webSocket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
                @Override
                public void onConnect() {
                    Logger.v(TAG, "Websocket connection success to " + currentUri);
                    // socketOpen is set before WS_CONNECTED, so commands added from then on are
                    // sent rather than opening another socket.
                    socketOpen = true;
                    processEvent(ConnectionEvent.WS_CONNECTED);
                }

                @Override
                public void onMessage(String message) {
                    Logger.v(TAG, "Websocket got message " + message);
                    CommandSocket.this.processMessage(message);
                }

                @Override
                public void onMessage(byte[] data) {
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    Logger.v(TAG, "Websocket disconnection " + currentUri + " code=" + code + " reason=" + reason);

                    // Substituted so the metrics reason is never null.
                    if (reason == null) {
                        reason = "unknown disconnection";
                    }

                    // Runs before the retry, so a primary-URI failure is reported even when the
                    // fallback is then tried.
                    reportConnectionFailure(reason);

                    // When a retry starts, the current command is neither failed nor cleared, and
                    // it stays queued state-wise until the new socket reports in.
                    if (retryWithFallbackUri()) {
                        return;
                    }

                    socketOpen = false;

                    failCurrentCommand(BelsarioError.
                            newError("GENERIC_ERROR", "Websocket disconnected"));
                    processEvent(ConnectionEvent.WS_DISCONNECTED);
                }

                @Override
                public void onError(BelsarioError error) {
                    Logger.v(TAG, "Websocket connection error = " + error.toString());

                    String reason = error.getLocalizedMessage();
                    reportConnectionFailure(reason);

                    if (retryWithFallbackUri()) {
                        return;
                    }

                    socketOpen = false;

                    failCurrentCommand(error);
                    processEvent(ConnectionEvent.WS_DISCONNECTED);
                }
            }, null);

            // Secure scheme is judged on currentUri, so a fallback with a different scheme gets
            // trust managers only if it is wss.
            if (isSecureScheme()) {
                webSocket.setTrustManagers(trustManagers);
            }

            webSocket.connect();
        } else {
            Logger.w(TAG, "Ignoring duplicate call to open websocket!");
        }
    }

    public final void processMessage(String message) {
        processResponse(message);

    }

    // Only report connection failure when NOT_CONNECTED
    public final void reportConnectionFailure(String reason) {
        // Records only failures while NOT_CONNECTED, which covers connection attempts. It does not
        // cover a drop of a socket that had reached CONNECTED or PROCESSING_COMMAND.
        if (metricsReporter != null &&
                state == ConnectionState.NOT_CONNECTED) {

            MetricsProperties metricsProperties = new MetricsProperties();
            String failureValue;
            if (isSecureScheme())
            {
                failureValue = "WSS_CONNECTION_FAILURE";
            } else {
                failureValue = "WS_CONNECTION_FAILURE";
            }

            metricsProperties.put(MetricsProperties.Key.FAILURE_VALUE, failureValue);
            metricsProperties.put(MetricsProperties.Key.FAILURE_REASON, reason);

            metricsReporter.reportFailure(metricsProperties);

        }
    }

    @VisibleForTesting
    public boolean retryWithFallbackUri() {
        // Reference comparison, matching the assignment below.
        if (fallbackUri != null && fallbackUri != currentUri) {
            Logger.v(TAG, "Retrying with fallback uri = " + fallbackUri);
            currentUri = fallbackUri;
            webSocket = null;
            openWebSocket();
            return true;
        }

        return false;
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    public void setMetricsReporter(@NonNull WsMetricsListener metricsReporter) {
        this.metricsReporter = metricsReporter;
    }

    @VisibleForTesting
    public List<ResponseHandler> getCommandQueue() {
        return commandQueue;
    }

    @VisibleForTesting
    public void setState(ConnectionState state) {
        this.state = state;
    }

    @VisibleForTesting
    public ConnectionState getState() {
        return state;
    }

    @VisibleForTesting
    public URI getCurrentUri() {
        return currentUri;
    }

    @VisibleForTesting
    public URI getPrimaryUri() {
        return primaryUri;
    }

    @VisibleForTesting
    public URI getFallbackUri() {
        return fallbackUri;
    }

    @VisibleForTesting
    public AsyncWebSocket getWebSocket() {
        return webSocket;
    }

    @VisibleForTesting
    public void setWebSocket(AsyncWebSocket webSocket) {
        this.webSocket = webSocket;
    }

    public boolean isConnected() {
       // True during PROCESSING_COMMAND as well as CONNECTED.
       return state != ConnectionState.NOT_CONNECTED;
    }


    public final synchronized ResponseHandler getCurrentCommand() {
        return currentCommand;
    }

    public final synchronized void clearCurrentCommand() {
        currentCommand = null;
    }

    /**
     * Case-insensitive check of currentUri's scheme. It is false for a null URI or a URI without a
     * scheme, and can change when currentUri switches to the fallback.
     */
    public final boolean isSecureScheme() {
        String scheme = null;
        if (currentUri != null) {
            scheme = currentUri.getScheme();
        }

        return scheme != null && scheme.equalsIgnoreCase("wss");
    }

    /**
     * Lists simple class names of queued commands, skipping null entries; logging only.
     */
    public final void logCommandQueue() {

        StringBuilder queueTemplate = new StringBuilder();
        for (ResponseHandler command:commandQueue) {
            if (command != null) {
                queueTemplate.append(command.getClass().getSimpleName()).append("  ");
            }
        }
        Logger.v(TAG,"CommandQueue = [" + queueTemplate.toString() + "]");
    }
}
