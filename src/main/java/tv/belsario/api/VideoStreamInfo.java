/*
 * Carries what a player needs to play one video on a TV: the URL and protocol, the DRM scheme with
 * its license URL and custom data, free-form JSON and a track list. Every field starts non-null
 * (empty strings, MP4, no DRM, an empty JSON object and an empty list), so a default instance can
 * be read without null checks. The fields are public, and the setters store the given objects
 * without copying them. The copy method builds an instance with its own list and JSON object, so
 * later edits to either side's list or JSON stay on that side.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream of one video for one screen: URL, format, DRM and tracks. The host fills it in its
 * {@link ISmartPlayAdapter#getStreamingInfoFromVideo}.
 */
public class VideoStreamInfo {

    @NonNull
    public String videoURL = "";
    @NonNull
    public ScreenType.Protocol screenProtocol = ScreenType.Protocol.MP4;
    @NonNull
    public ScreenType.DRM drm = ScreenType.DRM.NONE;
    @NonNull
    public String drmLicenseURL = "";
    @NonNull
    public String drmCustomData = "";
    @NonNull
    public JSONObject customStreamInfo = new JSONObject();
    @NonNull
    public List<VideoTrackInfo> tracks = new ArrayList<>();

    public VideoStreamInfo() {
    }

    /**
     * Sets only the URL and protocol; DRM fields, custom JSON and tracks keep their defaults.
     */
    public VideoStreamInfo(@NonNull String videoURL, @NonNull ScreenType.Protocol screenProtocol) {
        this.videoURL = videoURL;
        this.screenProtocol = screenProtocol;
    }

    @NonNull
    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(@NonNull String videoURL) {
        this.videoURL = videoURL;
    }

    @NonNull
    public ScreenType.Protocol getScreenProtocol() {
        return screenProtocol;
    }

    public void setScreenProtocol(@NonNull ScreenType.Protocol screenProtocol) {
        this.screenProtocol = screenProtocol;
    }

    @NonNull
    public ScreenType.DRM getDRM() {
        return drm;
    }

    public void setDRM(@NonNull ScreenType.DRM drm) {
        this.drm = drm;
    }

    @NonNull
    public String getDrmLicenseURL() {
        return drmLicenseURL;
    }

    public void setDrmLicenseURL(@NonNull String drmLicenseURL) {
        this.drmLicenseURL = drmLicenseURL;
    }

    @NonNull
    public String getDrmCustomData() {
        return drmCustomData;
    }

    public void setDrmCustomData(@NonNull String drmCustomData) {
        this.drmCustomData = drmCustomData;
    }

    @NonNull
    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }

    public void setCustomStreamInfo(@NonNull JSONObject customStreamInfo) {
        this.customStreamInfo = customStreamInfo;
    }

    @NonNull
    public List<VideoTrackInfo> getTracks() {
        return tracks;
    }

    public void setTracks(@NonNull List<VideoTrackInfo> tracks) {
        // Keeps the caller's list itself, so later changes the caller makes to it show up here,
        // and getTracks hands out this same list.
        this.tracks = tracks;
    }

    /**
     * A copy: lists and the custom JSON are new objects, tracks themselves are shared (immutable).
     */
    public VideoStreamInfo a() {
        // Starts from the two-argument constructor, then copies the remaining fields one by one; a
        // field added to the class must also be added here, or the copy keeps that field's
        // default.
        VideoStreamInfo copy = new VideoStreamInfo(videoURL, screenProtocol);
        copy.drm = drm;
        copy.drmLicenseURL = drmLicenseURL;
        copy.drmCustomData = drmCustomData;
        copy.customStreamInfo = copyJson(customStreamInfo);
        // A new list holding the same track objects, so adding or removing tracks on the copy
        // leaves this list alone.
        copy.tracks = new ArrayList<>(tracks);
        return copy;
    }

    /**
     * Deep-copies by writing the object to text and parsing it back; if parsing fails, the result
     * is an empty object rather than an exception, so a copy can quietly lose its custom data.
     */
    static JSONObject copyJson(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        // Shows the track count, not the tracks, and leaves out the DRM license URL and custom
        // data.
        return "[Stream url=" + videoURL + " protocol=" + screenProtocol + " drm=" + drm + " tracks=" + tracks.size() + "]";
    }
}
