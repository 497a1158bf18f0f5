// Stands in for the SDK's receiver app on a TV: it joins the sync channel (a channel on the pub/sub
// relay, SyncRelayServer, or the custom namespace of a StandInChromecast), answers hello, plays the
// video it is sent with a moving position, obeys play/pause/seek/stop/setActiveTracks, sends
// videoStatus once a second and on each change, and sends olleh when it leaves.
package tv.belsario.stubs;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class StandInTvApp implements Closeable {

    /** The custom namespace the phone's Google Cast channel uses. */
    public static final String CAST_SYNC_NAMESPACE = "urn:x-cast:tv.belsario.sync";
    /** Length the stand-in gives every video, in ms. */
    public static final long VIDEO_DURATION_MS = 600_000;

    private final String senderId = "tv-" + UUID.randomUUID();
    private final List<JSONObject> received = new ArrayList<>();
    private ScheduledExecutorService ticker;
    private Consumer<String> out;
    private Closeable transport;

    // The video (positions in ms)
    private JSONObject video;
    private String status = "UNKNOWN";
    private long position, positionAt;
    private JSONArray activeTrackIds = new JSONArray();
    /** What the TV does when the phone tells the app to exit (StandInTv: the app stops). */
    public volatile Runnable onExit;

    /** Joins channel channelName on the relay at relayUrl (ws://127.0.0.1:port/); waits until joined. */
    public StandInTvApp joinRelay(String relayUrl, String channelName) throws InterruptedException {
        String base = relayUrl.endsWith("/") ? relayUrl : relayUrl + "/";
        final CountDownLatch open = new CountDownLatch(1);
        final WebSocketClient socket = new WebSocketClient(URI.create(base + channelName)) {
            @Override public void onOpen(ServerHandshake handshake) { open.countDown(); }
            @Override public void onMessage(String message) { handle(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        socket.connect();
        if (!open.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("relay not reached at " + relayUrl);
        out = text -> { if (socket.isOpen()) socket.send(text); };
        transport = socket::close;
        startTicker();
        return this;
    }

    /** Runs as the receiver app of the stand-in Chromecast, on its custom sync namespace. */
    public StandInTvApp runOn(final StandInChromecast chromecast) {
        chromecast.setReceiverApp((device, namespace, data) -> {
            if (CAST_SYNC_NAMESPACE.equals(namespace)) handle(data);
        });
        out = text -> chromecast.sendToSenders(CAST_SYNC_NAMESPACE, text);
        transport = () -> chromecast.setReceiverApp(null);
        startTicker();
        return this;
    }

    /**
     * Runs as the hybrid receiver app of the stand-in Chromecast: each session the device launches
     * joins the relay channel named by its session id, and leaves it when the app stops.
     */
    public StandInTvApp runOn(final StandInChromecast chromecast, final String relayUrl) {
        chromecast.setSessionListener(sessionId -> {
            if (transport != null) leave();
            if (sessionId != null) {
                try {
                    joinRelay(relayUrl, sessionId);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        return this;
    }

    /** The app leaves: olleh to the phone, then off the channel. */
    public void leave() {
        send(message("olleh", "evt"));
        close();
    }

    @Override
    public void close() {
        if (ticker != null) ticker.shutdownNow();
        Closeable t = transport;
        transport = null;
        if (t != null) try { t.close(); } catch (java.io.IOException ignored) { }
    }

    // What the TV shows, for tests and runs.
    public synchronized String getVideoUrl() { return video == null ? null : video.optString("videoURL", null); }
    public synchronized String getGuid() { return video == null ? null : video.optString("guid", null); }
    public synchronized String getStatus() { return status; }
    public synchronized long getPosition() { return currentPosition(); }
    /** Names of the messages received from the phone, oldest first. */
    public synchronized List<String> getReceivedNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject m : received) names.add(m.optString("name") + "/" + m.optString("type"));
        return names;
    }

    private void startTicker() {
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in-tv-app");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(() -> {
            boolean playing;
            synchronized (this) {
                playing = "PLAYING".equals(status);
                if (playing && currentPosition() >= VIDEO_DURATION_MS) {
                    position = VIDEO_DURATION_MS;
                    status = "FINISHED";
                }
            }
            if (playing) sendStatus();
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void handle(String text) {
        JSONObject m;
        try {
            m = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String name = m.optString("name");
        boolean changed = true;
        synchronized (this) {
            received.add(m);
            switch (name) {
                case "hello":
                    changed = false;
                    break;
                case "startVideo":
                    video = m;
                    position = m.optLong("position");
                    status = "PLAYING";
                    activeTrackIds = new JSONArray();
                    break;
                case "play":
                    if (video == null) return;
                    position = currentPosition();
                    status = "PLAYING";
                    break;
                case "pause":
                    if (video == null) return;
                    position = currentPosition();
                    status = "PAUSED_BY_USER";
                    break;
                case "seek":
                    if (video == null) return;
                    position = Math.max(0, Math.min(VIDEO_DURATION_MS, m.optLong("position")));
                    break;
                case "stop":
                    if (video == null) return;
                    position = currentPosition();
                    status = "INTERRUPTED";
                    break;
                case "setActiveTracks":
                    if (video == null) return;
                    JSONArray ids = m.optJSONArray("trackIds");
                    activeTrackIds = ids == null ? new JSONArray() : ids;
                    break;
                case "exit":
                    video = null;
                    status = "UNKNOWN";
                    changed = false;
                    break;
                default:
                    changed = false;
            }
            positionAt = System.currentTimeMillis();
        }
        if ("hello".equals(name) && "req".equals(m.optString("type"))) {
            JSONObject hello = statusFields(message("hello", "rsp"));
            put(hello, "senderType", "receiver");
            put(hello, "senderID", senderId);
            synchronized (this) {
                put(hello, "videoInProgress", video != null && !"INTERRUPTED".equals(status) && !"FINISHED".equals(status));
            }
            send(hello);
        }
        if (changed) sendStatus();
        Runnable exit = onExit;
        if ("exit".equals(name) && exit != null) exit.run();
    }

    private void sendStatus() {
        send(statusFields(message("videoStatus", "evt")));
    }

    private synchronized JSONObject statusFields(JSONObject m) {
        if (video == null) {
            put(m, "videoStatus", status);
            return m;
        }
        for (String key : new String[]{"guid", "title", "imageURL", "videoURL"}) put(m, key, video.optString(key, null));
        put(m, "isLive", video.optBoolean("isLive"));
        put(m, "videoStatus", status);
        put(m, "videoDuration", VIDEO_DURATION_MS);
        put(m, "videoPosition", currentPosition());
        put(m, "volumeLevel", 50);
        put(m, "mayPlayPause", true);
        put(m, "maySeekForward", true);
        put(m, "maySeekBackward", true);
        put(m, "mayShowCaptions", true);
        put(m, "mayAdjustVolume", true);
        JSONObject captions = new JSONObject();
        if (activeTrackIds.length() > 0) {
            JSONObject current = new JSONObject();
            put(current, "trackId", activeTrackIds.optLong(0));
            put(captions, "currentTextTrack", current);
        }
        put(m, "closedCaptions", captions);
        return m;
    }

    private long currentPosition() {
        long p = "PLAYING".equals(status) ? position + (System.currentTimeMillis() - positionAt) : position;
        return Math.min(p, VIDEO_DURATION_MS);
    }

    private void send(JSONObject m) {
        Consumer<String> o = out;
        if (o != null) o.accept(m.toString());
    }

    private static JSONObject message(String name, String type) {
        JSONObject m = new JSONObject();
        put(m, "name", name);
        put(m, "type", type);
        return m;
    }

    private static void put(JSONObject m, String key, Object value) {
        try {
            m.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
