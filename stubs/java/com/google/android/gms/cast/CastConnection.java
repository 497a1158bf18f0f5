// Part of the Google Play services Cast stand-in (not served here): the connection Cast.API adds
// to a GoogleApiClient. It speaks newline-delimited JSON over TCP to the CastDevice's address and
// port (a stand-in Chromecast on loopback): requests carry a requestId, the device answers with
// APP, RECEIVER_STATUS or ERROR, and pushes RECEIVER_STATUS, MESSAGE and APP_STOPPED on its own.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CastConnection implements Api.Client {
    private static final AtomicInteger REQUEST_IDS = new AtomicInteger(1);
    static final int STATUS_NETWORK_ERROR = 7, STATUS_APP_STOPPED = 2005;

    private final CastDevice device;
    private final Cast.Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Function<JSONObject, Void>> pending = new HashMap<>();
    final Map<String, Cast.MessageReceivedCallback> callbacks = new ConcurrentHashMap<>();

    private volatile Socket socket;
    private volatile boolean connected;
    private Writer out;
    private JSONObject app;          // app running on the device, null when none
    private String joinedSessionId;  // session this sender launched or joined
    volatile double volume;
    volatile boolean muted;

    CastConnection(CastDevice device, Cast.Listener listener) {
        this.device = device;
        this.listener = listener;
    }

    static JSONObject message(String type) {
        try {
            return new JSONObject().put("type", type).put("requestId", REQUEST_IDS.getAndIncrement());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void connect(final GoogleApiClient owner) {
        new Thread(() -> {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(device.getInetAddress(), device.getServicePort()), 5000);
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                write(message("CONNECT"));
                String line = in.readLine();
                if (line == null) throw new IOException("device closed the connection");
                onStatus(new JSONObject(line), false);
                connected = true;
                owner.onClientConnected();
                while ((line = in.readLine()) != null) onMessage(new JSONObject(line));
            } catch (IOException | JSONException e) {
                if (!connected) owner.onClientFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, String.valueOf(e.getMessage())));
            }
            boolean wasConnected = connected;
            closeSocket();
            if (wasConnected) owner.onClientLost(STATUS_NETWORK_ERROR);
        }, "cast-connection-" + device.getDeviceId()).start();
    }

    @Override
    public void disconnect() {
        closeSocket();
    }

    @Override
    public boolean isConnected() { return connected; }

    private void closeSocket() {
        connected = false;
        Socket s = socket;
        socket = null;
        if (s != null) try { s.close(); } catch (IOException ignored) { }
        List<Function<JSONObject, Void>> left;
        synchronized (pending) {
            left = new ArrayList<>(pending.values());
            pending.clear();
        }
        for (Function<JSONObject, Void> f : left) f.apply(null);
    }

    private synchronized void write(JSONObject m) throws IOException {
        out.write(m.toString());
        out.write('\n');
        out.flush();
    }

    /** Sends a request; the reply (null when the connection drops) goes to onReply. */
    private void request(JSONObject m, Function<JSONObject, Void> onReply) {
        synchronized (pending) {
            pending.put(m.optInt("requestId"), onReply);
        }
        try {
            write(m);
        } catch (IOException e) {
            closeSocket();
        }
    }

    private static Status statusOf(JSONObject reply) {
        if (reply == null) return new Status(STATUS_NETWORK_ERROR, "connection to the device was lost");
        if ("ERROR".equals(reply.optString("type"))) return new Status(reply.optInt("code", 8), reply.optString("reason"));
        return new Status(Status.SUCCESS, null);
    }

    PendingResult<Cast.ApplicationConnectionResult> appRequest(JSONObject m) {
        final PendingResult<Cast.ApplicationConnectionResult> result = new PendingResult<>();
        request(m, reply -> {
            final Status status = statusOf(reply);
            JSONObject a = status.isSuccess() ? reply.optJSONObject("app") : null;
            if (a != null) {
                synchronized (this) {
                    app = a;
                    joinedSessionId = a.optString("sessionId");
                }
            }
            final ApplicationMetadata meta = a == null ? null : metadataOf(a);
            final String sessionId = a == null ? null : a.optString("sessionId");
            final String statusText = a == null ? null : a.optString("statusText");
            final boolean launched = status.isSuccess() && reply.optBoolean("wasLaunched");
            result.setResult(new Cast.ApplicationConnectionResult() {
                @Override public Status getStatus() { return status; }
                @Override public ApplicationMetadata getApplicationMetadata() { return meta; }
                @Override public String getApplicationStatus() { return statusText; }
                @Override public String getSessionId() { return sessionId; }
                @Override public boolean getWasLaunched() { return launched; }
            });
            return null;
        });
        return result;
    }

    PendingResult<Status> statusRequest(JSONObject m) {
        final PendingResult<Status> result = new PendingResult<>();
        request(m, reply -> {
            result.setResult(statusOf(reply));
            return null;
        });
        return result;
    }

    PendingResult<Status> leave() {
        synchronized (this) {
            joinedSessionId = null;
        }
        return statusRequest(message("LEAVE"));
    }

    PendingResult<Status> send(String namespace, String data) {
        JSONObject m = message("MESSAGE");
        synchronized (this) {
            if (joinedSessionId == null) {
                PendingResult<Status> r = new PendingResult<>();
                r.setResult(new Status(8, "no application session joined"));
                return r;
            }
        }
        try {
            m.put("namespace", namespace).put("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return statusRequest(m);
    }

    synchronized ApplicationMetadata metadata() { return app == null ? null : metadataOf(app); }

    synchronized String statusText() { return app == null ? null : app.optString("statusText"); }

    private static ApplicationMetadata metadataOf(JSONObject a) {
        List<String> namespaces = new ArrayList<>();
        JSONArray ns = a.optJSONArray("namespaces");
        for (int n = 0; ns != null && n < ns.length(); n++) namespaces.add(ns.optString(n));
        return new ApplicationMetadata(a.optString("appId"), a.optString("name"), namespaces);
    }

    private void onMessage(JSONObject m) {
        String type = m.optString("type");
        if (m.has("requestId") && !"MESSAGE".equals(type)) {
            Function<JSONObject, Void> f;
            synchronized (pending) {
                f = pending.remove(m.optInt("requestId"));
            }
            if (f != null) f.apply(m);
        }
        if ("RECEIVER_STATUS".equals(type)) {
            onStatus(m, true);
        } else if ("MESSAGE".equals(type)) {
            final String namespace = m.optString("namespace");
            final String data = m.optString("data");
            main.post(() -> {
                Cast.MessageReceivedCallback cb = callbacks.get(namespace);
                if (cb != null) cb.onMessageReceived(device, namespace, data);
            });
        } else if ("APP_STOPPED".equals(type)) {
            boolean mine;
            synchronized (this) {
                mine = joinedSessionId != null && joinedSessionId.equals(m.optString("sessionId"));
                app = null;
                if (mine) joinedSessionId = null;
            }
            final int code = m.optInt("code", STATUS_APP_STOPPED);
            if (mine && listener != null) main.post(() -> listener.onApplicationDisconnected(code));
        }
    }

    private void onStatus(JSONObject m, boolean notify) {
        double v = m.optDouble("volume", volume);
        boolean mu = m.optBoolean("muted", muted);
        boolean volumeChanged = v != volume || mu != muted;
        volume = v;
        muted = mu;
        JSONObject a = m.optJSONObject("app");
        String before;
        synchronized (this) {
            before = app == null ? null : app.toString();
            app = a;
        }
        boolean appChanged = before == null ? a != null : a == null || !before.equals(a.toString());
        if (!notify || listener == null) return;
        if (volumeChanged) main.post(listener::onVolumeChanged);
        // Only volume and status changes reach the listener here; onApplicationMetadataChanged is
        // never posted, even when the app entry changes, whereas Play services reports metadata
        // changes through it.
        if (appChanged) main.post(listener::onApplicationStatusChanged);
    }
}
