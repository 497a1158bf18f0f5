// Stand-in for Google Play services' common.api.GoogleApiClient (not served here): connects the
// services added to it (the stand-in Cast connection reaches the device named in its options, a
// stand-in Chromecast on loopback) and reports on the main Looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Api.Client> clients = new LinkedHashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) { this.context = context; }

        public <O> Builder addApi(Api<O> api, O options) {
            clients.put(api, api.builder.build(context, options));
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks cb) { callbacks.add(cb); return this; }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { failedListeners.add(l); return this; }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Map<Api<?>, Api.Client> clients;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private int pending;

    private GoogleApiClient(Builder b) {
        clients = b.clients;
        callbacks = b.callbacks;
        failedListeners = b.failedListeners;
    }

    public synchronized void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        pending = clients.size();
        for (Api.Client c : clients.values()) c.connect(this);
    }

    public synchronized void disconnect() {
        state = DISCONNECTED;
        for (Api.Client c : clients.values()) c.disconnect();
    }

    public synchronized boolean isConnected() { return state == CONNECTED; }

    public synchronized boolean isConnecting() { return state == CONNECTING; }

    /** The connection an Api added to this client runs on, or null. */
    @SuppressWarnings("unchecked")
    public <C extends Api.Client> C getClient(Api<?> api) { return (C) clients.get(api); }

    // Reports from the services' connections.

    public synchronized void onClientConnected() {
        if (state != CONNECTING || --pending > 0) return;
        state = CONNECTED;
        main.post(() -> { for (ConnectionCallbacks cb : callbacks) cb.onConnected(null); });
    }

    public synchronized void onClientFailed(final ConnectionResult result) {
        if (state != CONNECTING) return;
        disconnect();
        main.post(() -> { for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(result); });
    }

    /**
     * After a lost connection this stub disconnects every service and stays down until connect is
     * called again, while Play services tries to restore the connection itself after
     * onConnectionSuspended.
     */
    public synchronized void onClientLost(final int cause) {
        if (state != CONNECTED) return;
        disconnect();
        main.post(() -> { for (ConnectionCallbacks cb : callbacks) cb.onConnectionSuspended(cause); });
    }
}
