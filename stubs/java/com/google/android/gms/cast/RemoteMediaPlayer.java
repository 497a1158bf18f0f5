// Stand-in for Google Play services' cast.RemoteMediaPlayer (not served here): drives the
// receiver app's player over the media namespace (Cast.CastApi.sendMessage) and keeps the last
// MediaStatus the receiver sent.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends LOAD and SEEK positions in milliseconds under "position", and volume and mute as flat
 * fields, where the Cast media protocol nests them in a volume object and uses currentTime in
 * seconds. A request's PendingResult completes when a reply carrying its requestId arrives, or
 * when the send itself fails.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    public static final String NAMESPACE = "urn:x-cast:com.google.cast.media";
    public static final int STATUS_FAILED = 2100, STATUS_REPLACED = 2103;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    private static final AtomicInteger REQUEST_IDS = new AtomicInteger(1);

    private final Map<Integer, PendingResult<MediaChannelResult>> pending = new HashMap<>();
    private MediaStatus mediaStatus;
    private OnStatusUpdatedListener statusListener;

    public String getNamespace() { return NAMESPACE; }

    public MediaStatus getMediaStatus() { return mediaStatus; }

    public MediaInfo getMediaInfo() { return mediaStatus == null ? null : mediaStatus.getMediaInfo(); }

    /**
     * Returns the last reported position unchanged, unlike Play services, which estimates how far
     * playback has moved since that report.
     */
    public long getApproximateStreamPosition() { return mediaStatus == null ? 0 : mediaStatus.getStreamPosition(); }

    public long getStreamDuration() {
        MediaInfo info = getMediaInfo();
        return info == null ? 0 : info.getStreamDuration();
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) { this.statusListener = listener; }

    /** Position in milliseconds. */
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        try {
            return request(client, new JSONObject().put("type", "LOAD").put("media", mediaInfo.toJson())
                    .put("autoplay", autoplay).put("position", playPosition));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo) {
        return load(client, mediaInfo, true, 0);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) { return request(client, command("PLAY")); }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) { return request(client, command("PAUSE")); }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) { return request(client, command("STOP")); }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) { return request(client, command("GET_STATUS")); }

    /** Position in milliseconds. */
    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        try {
            return request(client, command("SEEK").put("position", position));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * There is no 0.0 to 1.0 range check here, unlike Play services, which throws
     * IllegalArgumentException for a volume outside that range.
     */
    public PendingResult<MediaChannelResult> setStreamVolume(GoogleApiClient client, double volume) {
        try {
            return request(client, command("SET_VOLUME").put("volume", volume));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public PendingResult<MediaChannelResult> setStreamMute(GoogleApiClient client, boolean muted) {
        try {
            return request(client, command("SET_VOLUME").put("muted", muted));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(GoogleApiClient client, long[] trackIds) {
        JSONArray ids = new JSONArray();
        for (long id : trackIds) ids.put(id);
        try {
            return request(client, command("EDIT_TRACKS_INFO").put("activeTrackIds", ids));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject command(String type) {
        try {
            return new JSONObject().put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private PendingResult<MediaChannelResult> request(GoogleApiClient client, JSONObject m) {
        final int id = REQUEST_IDS.getAndIncrement();
        final PendingResult<MediaChannelResult> result = new PendingResult<>();
        try {
            m.put("requestId", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (pending) {
            pending.put(id, result);
        }
        Cast.CastApi.sendMessage(client, NAMESPACE, m.toString()).setResultCallback(status -> {
            if (!status.isSuccess()) finish(id, status, null);
        });
        return result;
    }

    private void finish(int requestId, final Status status, final JSONObject customData) {
        PendingResult<MediaChannelResult> r;
        synchronized (pending) {
            r = pending.remove(requestId);
        }
        if (r == null) return;
        r.setResult(new MediaChannelResult() {
            @Override public Status getStatus() { return status; }
            @Override public JSONObject getCustomData() { return customData; }
        });
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        JSONObject m;
        try {
            m = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        int requestId = m.optInt("requestId", -1);
        if ("MEDIA_STATUS".equals(m.optString("type"))) {
            JSONObject s = m.optJSONObject("status");
            mediaStatus = s == null ? null : new MediaStatus(s);
            if (statusListener != null) statusListener.onStatusUpdated();
            finish(requestId, new Status(Status.SUCCESS, null), m.optJSONObject("customData"));
        } else if (m.optString("type").startsWith("INVALID")) {
            finish(requestId, new Status(STATUS_FAILED, m.optString("reason")), m.optJSONObject("customData"));
        }
    }
}
