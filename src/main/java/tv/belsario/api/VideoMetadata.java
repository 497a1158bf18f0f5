/*
 * Holds one video's description as the host fills it in, with a getter and setter per field. Cue
 * points can be set in seconds or in milliseconds, and both are stored as milliseconds. Every
 * field starts non-null as an empty string, empty list or empty JSON object, and a() builds an
 * independent copy.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the host tells the SDK about one of its videos. The host fills it in its
 * {@link ISmartPlayAdapter#getMetadataFromVideo}. Cue points are kept in milliseconds.
 */
public class VideoMetadata {

    @NonNull
    public String guid = "";
    @NonNull
    public String title = "";
    @NonNull
    public String subtitle = "";
    @NonNull
    public String description = "";
    @NonNull
    public String imageURL = "";
    public boolean live = false;
    public boolean authenticationRequired = false;
    /**
     * Both cue point setters replace this list with a new one rather than editing it in place.
     */
    @NonNull
    public List<Long> cuePoints = new ArrayList<>();
    @NonNull
    public JSONObject customMetadata = new JSONObject();

    @NonNull
    public String getGUID() {
        return guid;
    }

    public void setGUID(@NonNull String guid) {
        this.guid = guid;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @NonNull
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(@NonNull String subtitle) {
        this.subtitle = subtitle;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public void setDescription(@NonNull String description) {
        this.description = description;
    }

    @NonNull
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(@NonNull String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * True when the user has to be signed in (through the host's IAuthenticationAdapter) before
     * the video is cast.
     */
    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    /**
     * Cue points (ad breaks) in milliseconds.
     */
    @NonNull
    public List<Long> getCuePoints() {
        // Returns the held list itself, not a copy, so adding to it changes this object's cue
        // points.
        return cuePoints;
    }

    public void setCuePointsInMilliseconds(List<Long> cuePointsInMilliseconds) {
        // Copies the given list, keeping any null entries, and a null list becomes an empty one.
        cuePoints = cuePointsInMilliseconds != null ? new ArrayList<>(cuePointsInMilliseconds) : new ArrayList<Long>();
    }

    public void setCuePointsInSeconds(List<Long> cuePointsInSeconds) {
        // Each entry is multiplied by 1000 and null entries are dropped; for example, [5, null,
        // 90] becomes [5000, 90000].
        List<Long> millis = new ArrayList<>();
        if (cuePointsInSeconds != null) {
            for (Long seconds : cuePointsInSeconds) {
                if (seconds != null) {
                    millis.add(seconds * 1000L);
                }
            }
        }
        cuePoints = millis;
    }

    @NonNull
    public JSONArray getCuePointsJSONArray() {
        // A new JSONArray is built from the current list on every call.
        return new JSONArray(cuePoints);
    }

    @NonNull
    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(@NonNull JSONObject customMetadata) {
        // Stores the caller's object itself, so later edits to it show in this metadata.
        this.customMetadata = customMetadata;
    }

    /**
     * A copy that shares no list or JSON object with this one.
     */
    public VideoMetadata a() {
        VideoMetadata copy = new VideoMetadata();
        // Strings are immutable, so sharing them with the copy is enough; only the list and the
        // JSON get new objects.
        copy.guid = guid;
        copy.title = title;
        copy.subtitle = subtitle;
        copy.description = description;
        copy.imageURL = imageURL;
        copy.live = live;
        copy.authenticationRequired = authenticationRequired;
        copy.cuePoints = new ArrayList<>(cuePoints);
        copy.customMetadata = VideoStreamInfo.copyJson(customMetadata);
        return copy;
    }

    @Override
    public String toString() {
        // Shows only the guid, title and live flag and leaves out every other field.
        return "[Metadata guid=" + guid + " title=" + title + " live=" + live + "]";
    }
}
