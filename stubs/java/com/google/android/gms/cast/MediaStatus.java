// Stand-in for Google Play services' cast.MediaStatus (not served here): the receiver's player
// state as its last status message gave it.
package com.google.android.gms.cast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads playerState and idleReason as ints and the position in milliseconds under "position",
 * where the Cast media protocol sends state names and currentTime in seconds.
 */
public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0, PLAYER_STATE_IDLE = 1, PLAYER_STATE_PLAYING = 2,
            PLAYER_STATE_PAUSED = 3, PLAYER_STATE_BUFFERING = 4;
    public static final int IDLE_REASON_NONE = 0, IDLE_REASON_FINISHED = 1, IDLE_REASON_CANCELED = 2,
            IDLE_REASON_INTERRUPTED = 3, IDLE_REASON_ERROR = 4;

    private final JSONObject json;
    private final MediaInfo mediaInfo;

    MediaStatus(JSONObject json) {
        this.json = json;
        this.mediaInfo = MediaInfo.fromJson(json.optJSONObject("media"));
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public int getPlayerState() { return json.optInt("playerState", PLAYER_STATE_UNKNOWN); }
    public int getIdleReason() { return json.optInt("idleReason", IDLE_REASON_NONE); }
    /** Position in milliseconds. */
    public long getStreamPosition() { return json.optLong("position"); }
    public double getStreamVolume() { return json.optDouble("volume", 1.0); }
    public boolean isMute() { return json.optBoolean("muted"); }

    public long[] getActiveTrackIds() {
        JSONArray ids = json.optJSONArray("activeTrackIds");
        if (ids == null) return null;
        long[] out = new long[ids.length()];
        for (int n = 0; n < out.length; n++) out[n] = ids.optLong(n);
        return out;
    }

    @Override public String toString() { return json.toString(); }
}
