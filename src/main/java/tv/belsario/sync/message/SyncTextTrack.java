/*
 * Holds one caption track as an immutable id and language pair and converts it to and from its
 * JSON form.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/** A text (caption) track the TV app offers: {"trackId": 1, "languageCode": "en"}. */
public class SyncTextTrack {

    public final long trackId;
    public final String languageCode;

    public SyncTextTrack(long trackId, String languageCode) {
        this.trackId = trackId;
        this.languageCode = languageCode;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("trackId", trackId);
            // A null language code leaves the key out, since org.json's put removes a key given a
            // null value.
            json.put("languageCode", languageCode);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static SyncTextTrack fromJSON(JSONObject json) {
        // A missing trackId reads as 0, and a missing or JSON-null languageCode reads as null
        // rather than the text "null".
        return new SyncTextTrack(json.optLong("trackId"), json.isNull("languageCode") ? null : json.optString("languageCode"));
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
