// Stands in for a Chromecast on the Wi-Fi: a receiver device on loopback that the Google Play
// services Cast stand-in (stubs/java/com/google/android/gms/cast) connects to. It runs one
// receiver app at a time (launch, join, leave, stop; it closes when the last sender joined to
// it leaves), keeps the device volume, plays media on
// the media namespace (load, play, pause, seek, stop, tracks, status), relays custom-namespace
// messages to a ReceiverApp, and publishes itself as a media route (the job Play services' Cast
// route provider does) so MediaRouter lists it.
package tv.belsario.stubs;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInChromecast implements Closeable {
    public static final String MEDIA_NAMESPACE = "urn:x-cast:com.google.cast.media";

    /** The receiver app's handling of custom-namespace messages from senders. */
    public interface ReceiverApp {
        void onMessage(StandInChromecast device, String namespace, String data);
    }

    private final String deviceId = UUID.randomUUID().toString();
    private final String friendlyName;
    private final String modelName;
    private final Map<String, String> knownApps;   // app id -> name, the apps this device can launch
    private final InetAddress address;             // where it listens: a TV's own loopback address (127.0.0.N)
    private final List<Sender> senders = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> received = new LinkedHashMap<>();
    private ServerSocket server;
    private ReceiverApp receiverApp;
    private volatile java.util.function.Consumer<String> sessionListener;

    // Receiver state
    private String appId, sessionId, statusText = "";
    private double volume = 0.5;
    private boolean muted;
    // Media state (positions in ms)
    private JSONObject media;
    private int playerState = 1, idleReason = 0;
    private long position, positionAt;
    private JSONArray activeTrackIds = new JSONArray();

    public StandInChromecast(String friendlyName, String modelName, Map<String, String> knownApps) {
        this(friendlyName, modelName, knownApps, InetAddress.getLoopbackAddress());
    }

    /** A Cast device on a given loopback address, e.g. the Cast side of a TV the TV stand-in plays. */
    public StandInChromecast(String friendlyName, String modelName, Map<String, String> knownApps, InetAddress address) {
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.knownApps = knownApps;
        this.address = address;
    }

    /** Listens on its loopback address, on a port the system picks; returns it. */
    public int start() throws IOException {
        // A real Cast device takes TLS connections on port 8009 carrying length-prefixed protobuf
        // frames; here it is plain TCP on any free port, and each line is one JSON object (see
        // serve).
        server = new ServerSocket(0, 16, address);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "stand-in-chromecast-sender").start();
                }
            } catch (IOException closed) {
                // server closed
            }
        }, "stand-in-chromecast");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        if (server != null) server.close();
        for (Sender s : senders) s.socket.close();
    }

    public CastDevice castDevice() {
        return new CastDevice(deviceId, friendlyName, modelName, "1.0", address, server.getLocalPort());
    }

    public void setReceiverApp(ReceiverApp app) { this.receiverApp = app; }

    /** Told the session id of each app launched (before the launch is answered), null when it stops. */
    public void setSessionListener(java.util.function.Consumer<String> listener) { this.sessionListener = listener; }

    public synchronized String getRunningAppId() { return appId; }
    public synchronized String getSessionId() { return sessionId; }
    public synchronized double getVolume() { return volume; }
    public synchronized boolean isMuted() { return muted; }
    public synchronized int getPlayerState() { return playerState; }
    public synchronized long getPosition() { return currentPosition(); }
    public synchronized JSONObject getMedia() { return media; }

    /** Messages senders sent on a namespace, oldest first. */
    public synchronized List<String> getReceived(String namespace) {
        List<String> l = received.get(namespace);
        return l == null ? Collections.emptyList() : new ArrayList<>(l);
    }

    /** The receiver app sends a message to every sender on a namespace. */
    public void sendToSenders(String namespace, String data) {
        broadcast(obj("type", "MESSAGE", "namespace", namespace, "data", data));
    }

    /** The app on the TV ends (as if the user left it): senders that joined are told. */
    public void stopApp() {
        JSONObject stopped;
        synchronized (this) {
            if (appId == null) return;
            stopped = obj("type", "APP_STOPPED", "sessionId", sessionId, "code", 2005);
            appId = null;
            sessionId = null;
            media = null;
            playerState = 1;
        }
        broadcast(stopped);
        broadcast(receiverStatus(null));
        java.util.function.Consumer<String> l = sessionListener;
        if (l != null) l.accept(null);
    }

    /**
     * Adds this device's route to the app's MediaRouter (on the main Looper), with the control
     * category a route selector asks for.
     */
    public void addRoute(final Context context, final String controlCategory) {
        new Handler(Looper.getMainLooper()).post(() ->
                MediaRouter.getInstance(context).addProvider(routeProvider(context, controlCategory)));
    }

    public MediaRouteProvider routeProvider(Context context, String controlCategory) {
        return new MediaRouteProvider(context) {
            {
                Bundle extras = new Bundle();
                castDevice().putInBundle(extras);
                IntentFilter filter = new IntentFilter();
                filter.addCategory(controlCategory);
                setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(
                        new MediaRouteDescriptor.Builder(deviceId, friendlyName)
                                .setDescription(modelName)
                                .addControlFilter(filter)
                                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                                .setExtras(extras)
                                .build()).build());
            }

            @Override
            public RouteController onCreateRouteController(String routeId) {
                return new RouteController() { };
            }
        };
    }

    // --- protocol ---------------------------------------------------------------------------

    private final class Sender {
        final Socket socket;
        final Writer out;
        String joinedSession;

        Sender(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JSONObject m) {
            try {
                out.write(m.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                senders.remove(this);
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            Sender sender = new Sender(socket);
            senders.add(sender);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) handle(sender, new JSONObject(line));
        } catch (IOException | JSONException e) {
            // sender gone
        } finally {
            senders.removeIf(x -> x.socket == s);
        }
    }

    private void handle(Sender sender, JSONObject m) throws JSONException {
        Object requestId = m.opt("requestId");
        String type = m.optString("type");
        JSONObject reply;
        boolean changed = false;
        synchronized (this) {
            switch (type) {
                case "CONNECT":
                    reply = receiverStatus(requestId);
                    break;
                case "LAUNCH": {
                    String id = m.optString("appId");
                    if (!knownApps.containsKey(id)) {
                        reply = error(requestId, 2004, "application not found: " + id);
                        break;
                    }
                    boolean launch = !id.equals(appId) || m.optBoolean("relaunchIfRunning");
                    if (launch) {
                        appId = id;
                        sessionId = UUID.randomUUID().toString();
                        statusText = knownApps.get(id);
                        media = null;
                        playerState = 1;
                        changed = true;
                    }
                    sender.joinedSession = sessionId;
                    reply = obj("type", "APP", "requestId", requestId, "app", app(), "wasLaunched", launch);
                    break;
                }
                case "JOIN": {
                    String id = m.optString("appId", null);
                    if (appId == null || (id != null && !id.equals(appId))) {
                        reply = error(requestId, 2004, "application not running: " + id);
                        break;
                    }
                    sender.joinedSession = sessionId;
                    reply = obj("type", "APP", "requestId", requestId, "app", app(), "wasLaunched", false);
                    break;
                }
                case "LEAVE": {
                    // The receiver app closes when the last sender joined to it leaves
                    String left = sender.joinedSession;
                    sender.joinedSession = null;
                    boolean others = false;
                    for (Sender s : senders) others |= left != null && left.equals(s.joinedSession);
                    if (left != null && left.equals(sessionId) && !others) {
                        reply = null;
                        break;
                    }
                    reply = receiverStatus(requestId);
                    break;
                }
                case "STOP": {
                    String sid = m.optString("sessionId", null);
                    if (appId == null || (sid != null && !sid.equals(sessionId))) {
                        reply = error(requestId, 2005, "no such session");
                        break;
                    }
                    reply = null;
                    break;
                }
                case "SET_VOLUME":
                    volume = m.optDouble("level", volume);
                    changed = true;
                    reply = receiverStatus(requestId);
                    break;
                case "SET_MUTE":
                    muted = m.optBoolean("muted", muted);
                    changed = true;
                    reply = receiverStatus(requestId);
                    break;
                case "MESSAGE":
                    if (appId == null || sender.joinedSession == null || !sender.joinedSession.equals(sessionId)) {
                        reply = error(requestId, 8, "not joined to the running application");
                        break;
                    }
                    String ns = m.optString("namespace");
                    received.computeIfAbsent(ns, k -> new ArrayList<>()).add(m.optString("data"));
                    reply = obj("type", "ACK", "requestId", requestId);
                    break;
                default:
                    reply = error(requestId, 8, "unknown request " + type);
            }
        }
        if (("STOP".equals(type) || "LEAVE".equals(type)) && reply == null) {
            stopApp();
            sender.send(obj("type", "ACK", "requestId", requestId));
            return;
        }
        java.util.function.Consumer<String> l = sessionListener;
        if ("LAUNCH".equals(type) && changed && l != null) l.accept(getSessionId());
        sender.send(reply);
        if (changed) broadcast(receiverStatus(null));
        if ("MESSAGE".equals(type) && "ACK".equals(reply.optString("type"))) {
            String ns = m.optString("namespace");
            if (MEDIA_NAMESPACE.equals(ns)) {
                handleMedia(new JSONObject(m.optString("data")));
            } else if (receiverApp != null) {
                receiverApp.onMessage(this, ns, m.optString("data"));
            }
        }
    }

    private void handleMedia(JSONObject m) throws JSONException {
        JSONObject reply;
        synchronized (this) {
            String type = m.optString("type");
            // Requests are never checked for a mediaSessionId, which a real Cast receiver requires
            // on commands such as PLAY, PAUSE and SEEK.
            if (!"LOAD".equals(type) && !"GET_STATUS".equals(type) && media == null) {
                reply = obj("type", "INVALID_REQUEST", "requestId", m.opt("requestId"), "reason", "no media loaded");
            } else {
                switch (type) {
                    case "LOAD":
                        media = m.optJSONObject("media");
                        position = m.optLong("position");
                        playerState = m.optBoolean("autoplay", true) ? 2 : 3;
                        idleReason = 0;
                        activeTrackIds = new JSONArray();
                        break;
                    case "PLAY":
                        position = currentPosition();
                        playerState = 2;
                        break;
                    case "PAUSE":
                        position = currentPosition();
                        playerState = 3;
                        break;
                    case "SEEK":
                        position = m.optLong("position");
                        break;
                    case "STOP":
                        media = null;
                        playerState = 1;
                        idleReason = 2;
                        position = 0;
                        break;
                    case "EDIT_TRACKS_INFO":
                        activeTrackIds = m.optJSONArray("activeTrackIds");
                        break;
                    case "SET_VOLUME":
                        // On a real receiver, media SET_VOLUME sends a volume object with level
                        // and muted and sets the stream volume; here volume is read as a plain
                        // number and it changes the device volume shared with the receiver
                        // namespace.
                        volume = m.optDouble("volume", volume);
                        muted = m.optBoolean("muted", muted);
                        break;
                    case "GET_STATUS":
                        break;
                    default:
                        reply = obj("type", "INVALID_REQUEST", "requestId", m.opt("requestId"), "reason", "unknown " + type);
                        sendToSenders(MEDIA_NAMESPACE, reply.toString());
                        return;
                }
                positionAt = System.currentTimeMillis();
                reply = obj("type", "MEDIA_STATUS", "requestId", m.opt("requestId"), "status", mediaStatus());
            }
        }
        sendToSenders(MEDIA_NAMESPACE, reply.toString());
    }

    private long currentPosition() {
        return playerState == 2 ? position + (System.currentTimeMillis() - positionAt) : position;
    }

    /**
     * A real MEDIA_STATUS holds a status array with a mediaSessionId, a string playerState and
     * currentTime in seconds; here it is a single object with a numeric playerState and a position
     * in milliseconds.
     */
    private JSONObject mediaStatus() {
        if (media == null && playerState != 1) return null;
        return obj("media", media, "playerState", playerState, "idleReason", idleReason,
                "position", currentPosition(), "volume", volume, "muted", muted, "activeTrackIds", activeTrackIds);
    }

    private synchronized JSONObject app() {
        if (appId == null) return null;
        return obj("appId", appId, "name", knownApps.get(appId), "sessionId", sessionId, "statusText", statusText,
                "namespaces", new JSONArray().put(MEDIA_NAMESPACE));
    }

    /**
     * On a real device, RECEIVER_STATUS nests the applications list and a volume object with level
     * and muted under status; here app, volume and muted sit at the top level.
     */
    private synchronized JSONObject receiverStatus(Object requestId) {
        return obj("type", "RECEIVER_STATUS", "requestId", requestId, "app", app(), "volume", volume, "muted", muted);
    }

    private static JSONObject error(Object requestId, int code, String reason) {
        return obj("type", "ERROR", "requestId", requestId, "code", code, "reason", reason);
    }

    private void broadcast(JSONObject m) {
        for (Sender s : senders) s.send(m);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int n = 0; n < kv.length; n += 2) o.put((String) kv[n], kv[n + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
