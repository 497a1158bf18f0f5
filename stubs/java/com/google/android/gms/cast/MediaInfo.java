// Stand-in for Google Play services' cast.MediaInfo (not served here): the media item a receiver
// loads.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This stub's JSON gives streamType as its int constant and duration in milliseconds, where the
 * Cast media protocol used by Play services sends the names NONE, BUFFERED or LIVE and a duration
 * in seconds. fromJson reads back the same shape, so these messages only match a receiver that
 * expects these forms.
 */
public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0, STREAM_TYPE_BUFFERED = 1, STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_NONE;
    private String contentType;
    private MediaMetadata metadata;
    private JSONObject customData;
    private List<MediaTrack> mediaTracks = new ArrayList<>();
    private long streamDuration = -1;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }
    public int getStreamType() { return streamType; }
    public String getContentType() { return contentType; }
    public MediaMetadata getMetadata() { return metadata; }
    public JSONObject getCustomData() { return customData; }
    public List<MediaTrack> getMediaTracks() { return mediaTracks; }
    /** Duration in milliseconds as the receiver reports it, -1 while unknown. */
    public long getStreamDuration() { return streamDuration; }

    JSONObject toJson() throws JSONException {
        JSONArray tracks = new JSONArray();
        for (MediaTrack t : mediaTracks) tracks.put(t.toJson());
        return new JSONObject().put("contentId", contentId).put("streamType", streamType)
                .put("contentType", contentType).put("metadata", metadata == null ? null : metadata.toJson())
                .put("customData", customData).put("tracks", tracks).put("duration", streamDuration);
    }

    static MediaInfo fromJson(JSONObject o) {
        if (o == null) return null;
        MediaInfo m = new MediaInfo(o.optString("contentId", null));
        m.streamType = o.optInt("streamType");
        m.contentType = o.optString("contentType", null);
        m.metadata = MediaMetadata.fromJson(o.optJSONObject("metadata"));
        m.customData = o.optJSONObject("customData");
        m.streamDuration = o.optLong("duration", -1);
        JSONArray tracks = o.optJSONArray("tracks");
        for (int n = 0; tracks != null && n < tracks.length(); n++) m.mediaTracks.add(MediaTrack.fromJson(tracks.optJSONObject(n)));
        return m;
    }

    @Override public String toString() {
        try { return toJson().toString(); } catch (JSONException e) { return contentId; }
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) throw new IllegalArgumentException("contentId is empty");
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public Builder setCustomData(JSONObject customData) { info.customData = customData; return this; }
        public Builder setMediaTracks(List<MediaTrack> tracks) { info.mediaTracks = tracks; return this; }
        public Builder setStreamDuration(long durationMs) { info.streamDuration = durationMs; return this; }
        public MediaInfo build() { return info; }
    }
}
