/*
 * Holds the caption state of a video, the chosen track and the offered tracks, and converts it to
 * and from JSON by way of SyncTextTrack.
 */
package tv.belsario.sync.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The captions part of a video status: {"currentTextTrack": {...} (absent when captions are off),
 * "availableTracks": [{...}, ...]}.
 */
public class SyncTextTrackStatus {

    public SyncTextTrack currentTextTrack;
    /**
     * getAvailableTracks returns this list itself, so callers change the status by editing it
     * directly.
     */
    public final List<SyncTextTrack> availableTracks = new ArrayList<>();

    public SyncTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public void setCurrentTextTrack(SyncTextTrack currentTextTrack) {
        this.currentTextTrack = currentTextTrack;
    }

    public List<SyncTextTrack> getAvailableTracks() {
        return availableTracks;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONArray tracks = new JSONArray();
        for (SyncTextTrack track : availableTracks) {
            tracks.put(track.toJSON());
        }
        try {
            // A null currentTextTrack is left out, which on the wire means captions are off.
            // availableTracks is always written, as [] when the list is empty.
            if (currentTextTrack != null) {
                json.put("currentTextTrack", currentTextTrack.toJSON());
            }
            json.put("availableTracks", tracks);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static SyncTextTrackStatus fromJSON(JSONObject json) {
        SyncTextTrackStatus status = new SyncTextTrackStatus();
        JSONObject current = json.optJSONObject("currentTextTrack");
        if (current != null) {
            status.currentTextTrack = SyncTextTrack.fromJSON(current);
        }
        // A missing array leaves the list empty. Entries that are not objects are skipped, so
        // [{"trackId":1}, 5] yields one track.
        JSONArray tracks = json.optJSONArray("availableTracks");
        if (tracks != null) {
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.optJSONObject(i);
                if (track != null) {
                    status.availableTracks.add(SyncTextTrack.fromJSON(track));
                }
            }
        }
        return status;
    }
}
