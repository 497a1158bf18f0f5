// Stand-in for Google Play services' cast.MediaTrack (not served here): a text, audio or video
// track of a media item. The builder refuses a type or subtype it does not know.
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes type and subtype as int constants, where the Cast media protocol uses names such as TEXT
 * and SUBTITLES. fromJson takes whatever ints arrive without the builder's range checks.
 */
public final class MediaTrack {
    public static final int TYPE_UNKNOWN = 0, TYPE_TEXT = 1, TYPE_AUDIO = 2, TYPE_VIDEO = 3;
    public static final int SUBTYPE_UNKNOWN = -1, SUBTYPE_NONE = 0, SUBTYPE_SUBTITLES = 1, SUBTYPE_CAPTIONS = 2,
            SUBTYPE_DESCRIPTIONS = 3, SUBTYPE_CHAPTERS = 4, SUBTYPE_METADATA = 5;

    private final long id;
    private final int type;
    private int subtype = SUBTYPE_NONE;
    private String contentId, contentType, name, language;
    private JSONObject customData;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() { return id; }
    public int getType() { return type; }
    public int getSubtype() { return subtype; }
    public String getContentId() { return contentId; }
    public String getContentType() { return contentType; }
    public String getName() { return name; }
    public String getLanguage() { return language; }
    public JSONObject getCustomData() { return customData; }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("trackId", id).put("type", type).put("subtype", subtype)
                .put("trackContentId", contentId).put("trackContentType", contentType).put("name", name)
                .put("language", language).put("customData", customData);
    }

    static MediaTrack fromJson(JSONObject o) {
        MediaTrack t = new MediaTrack(o.optLong("trackId"), o.optInt("type"));
        t.subtype = o.optInt("subtype");
        t.contentId = o.optString("trackContentId", null);
        t.contentType = o.optString("trackContentType", null);
        t.name = o.optString("name", null);
        t.language = o.optString("language", null);
        t.customData = o.optJSONObject("customData");
        return t;
    }

    public static final class Builder {
        private final MediaTrack track;

        public Builder(long trackId, int trackType) {
            if (trackType < TYPE_TEXT || trackType > TYPE_VIDEO) {
                throw new IllegalArgumentException("invalid track type " + trackType);
            }
            track = new MediaTrack(trackId, trackType);
        }

        public Builder setSubtype(int subtype) {
            if (subtype < SUBTYPE_NONE || subtype > SUBTYPE_METADATA) {
                throw new IllegalArgumentException("invalid track subtype " + subtype);
            }
            track.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) { track.contentId = contentId; return this; }
        public Builder setContentType(String contentType) { track.contentType = contentType; return this; }
        public Builder setName(String name) { track.name = name; return this; }
        public Builder setLanguage(String language) { track.language = language; return this; }
        public Builder setCustomData(JSONObject customData) { track.customData = customData; return this; }
        public MediaTrack build() { return track; }
    }
}
