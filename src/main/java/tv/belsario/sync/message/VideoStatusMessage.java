/*
 * Wraps a video status JSON object with typed getters and setters for each field, and is the base
 * of HelloMessage, which shares these fields. Every field except closedCaptions lives in the
 * wrapped JSON and is read on each call. closedCaptions is parsed into an object once when a
 * message is read and written into the copy that toJSON returns, so edits to that object reach the
 * wire.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * The TV app's report of the video it plays ({"name": "videoStatus", "type": "evt", ...}).
 * Fields: guid, title, subTitle, imageURL, videoDescription, videoURL, isLive, videoStatus
 * (STARTED, LOADING, BUFFERING, PLAYING, PAUSED_BY_USER, PAUSED_BY_AD, FINISHED, INTERRUPTED,
 * FAILED, STOPPED_ON_DISCONNECT, UNKNOWN), videoDuration and videoPosition (ms, -1 unknown),
 * volumeLevel (0..100), closedCaptions (SyncTextTrackStatus), mayPlayPause, maySeekForward,
 * maySeekBackward, mayShowCaptions, mayAdjustVolume, and the ad fields hasAd, adID, adStatus,
 * adDuration, adPosition, adQuartile.
 */
public class VideoStatusMessage extends SyncMessage implements ISyncVideoInfo, ISyncVideoStatus, ISyncAdStatus {

    public static final String NAME = "videoStatus";

    /** Kept as an object so that changes to it (SyncFilter) stay in the message. */
    public SyncTextTrackStatus closedCaptions;

    public VideoStatusMessage() {
        // A status is an event. The two-argument constructor lets subclasses such as HelloMessage
        // pass their own name and type.
        this(NAME, TYPE_EVENT);
    }

    public VideoStatusMessage(String name, String type) {
        super(name, type);
    }

    public VideoStatusMessage(JSONObject json) {
        super(json);
        JSONObject captions = json.optJSONObject("closedCaptions");
        // Parsed only here. Later changes to the wrapped JSON's closedCaptions key are not seen,
        // because the getter returns this object.
        closedCaptions = captions != null ? SyncTextTrackStatus.fromJSON(captions) : null;
    }

    @Override
    public String getStatus() {
        // The log line is the video status alone, for example "PLAYING", or null when the field is
        // absent.
        return getVideoStatus();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject out = super.toJSON();
        try {
            // Replaces whatever closedCaptions the copy took from the wrapped JSON with the
            // current object; a null object removes the key from the copy. The wrapped JSON itself
            // is left unchanged.
            out.put("closedCaptions", closedCaptions != null ? closedCaptions.toJSON() : null);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    // Video info

    @Override
    public boolean isLive() {
        return getBoolean("isLive");
    }

    public void setIsLive(boolean live) {
        put("isLive", live);
    }

    @Override
    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public String getSubTitle() {
        return getString("subTitle");
    }

    public void setSubTitle(String subTitle) {
        put("subTitle", subTitle);
    }

    @Override
    public String getImageURL() {
        return getString("imageURL");
    }

    public void setImageURL(String imageURL) {
        put("imageURL", imageURL);
    }

    @Override
    public String getVideoDescription() {
        return getString("videoDescription");
    }

    public void setVideoDescription(String description) {
        put("videoDescription", description);
    }

    public String getVideoURL() {
        return getString("videoURL");
    }

    public void setVideoURL(String videoURL) {
        put("videoURL", videoURL);
    }

    // Video status

    @Override
    public String getGUID() {
        return getString("guid");
    }

    public void setGUID(String guid) {
        put("guid", guid);
    }

    @Override
    public String getVideoStatus() {
        return getString("videoStatus");
    }

    public void setVideoStatus(String videoStatus) {
        put("videoStatus", videoStatus);
    }

    @Override
    public long getVideoDuration() {
        // Reads -1 when the field is absent, the value that marks an unknown duration.
        return getLong("videoDuration", -1);
    }

    public void setVideoDuration(long durationMs) {
        put("videoDuration", durationMs);
    }

    @Override
    public long getVideoPosition() {
        // Reads -1 when the field is absent, the value that marks an unknown position.
        return getLong("videoPosition", -1);
    }

    public void setVideoPosition(long positionMs) {
        put("videoPosition", positionMs);
    }

    @Override
    public long getVolumeLevel() {
        // An absent volume reads as 0, so it cannot be told apart from a reported level of 0.
        return getLong("volumeLevel", 0);
    }

    public void setVolumeLevel(long volumeLevel) {
        put("volumeLevel", volumeLevel);
    }

    @Override
    public SyncTextTrackStatus getClosedCaptions() {
        return closedCaptions;
    }

    public void setClosedCaptions(SyncTextTrackStatus closedCaptions) {
        this.closedCaptions = closedCaptions;
    }

    @Override
    public boolean mayPlayPause() {
        // The may* flags read false when absent, so a status without them allows none of these
        // controls.
        return getBoolean("mayPlayPause");
    }

    @Override
    public boolean maySeekForward() {
        return getBoolean("maySeekForward");
    }

    @Override
    public boolean maySeekBackward() {
        return getBoolean("maySeekBackward");
    }

    @Override
    public boolean mayShowCaptions() {
        return getBoolean("mayShowCaptions");
    }

    @Override
    public boolean mayAdjustVolume() {
        return getBoolean("mayAdjustVolume");
    }

    // Ad status

    @Override
    public boolean hasAd() {
        return getBoolean("hasAd");
    }

    @Override
    public String getAdID() {
        return getString("adID");
    }

    @Override
    public String getAdStatus() {
        return getString("adStatus");
    }

    @Override
    public long getAdDuration() {
        // Ad timings default to -1 when absent, like the video ones, and adQuartile below uses the
        // same default.
        return getLong("adDuration", -1);
    }

    @Override
    public long getAdPosition() {
        return getLong("adPosition", -1);
    }

    @Override
    public long getAdQuartile() {
        return getLong("adQuartile", -1);
    }
}
