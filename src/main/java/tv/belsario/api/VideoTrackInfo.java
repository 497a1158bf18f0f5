/*
 * Describes one track of a stream by id, type code, subtype code, language, name, content id,
 * content type and optional custom JSON. The constructor takes a Builder: the builder takes id and
 * type up front, its setters chain and turn null strings into empty ones, and build copies the
 * builder's current values into the track's final fields. The subtype defaults to SUBTYPE_NONE,
 * the strings default to empty and the custom data defaults to null.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One track of a stream (for example a caption language). Built with {@link Builder}.
 */
public class VideoTrackInfo {

    /** Track types. */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Type codes run from 0 (unknown) to 3; neither the constructor nor the builder checks that
     * the type field holds one of them.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    /** Text track subtypes. */
    public static final int SUBTYPE_UNKNOWN = -1;
    /**
     * SUBTYPE_UNKNOWN is -1 while SUBTYPE_NONE (0) is the builder's default, so a track whose
     * subtype was never set reads as none, not unknown.
     */
    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    public static final int SUBTYPE_CHAPTERS = 4;
    public static final int SUBTYPE_METADATA = 5;

    public final long id;
    public final int type;
    public final int subtype;
    @NonNull
    public final String language;
    @NonNull
    public final String name;
    @NonNull
    public final String contentId;
    @NonNull
    public final String contentType;
    /**
     * The one field that can be null: it stays null unless the builder was given an object, and
     * the object is held as given, not copied.
     */
    public final JSONObject customData;

    /**
     * Reads the builder's fields at this moment; changing and reusing the builder after build does
     * not affect tracks already built.
     */
    public VideoTrackInfo(Builder builder) {
        id = builder.id;
        type = builder.type;
        subtype = builder.subtype;
        language = builder.language;
        name = builder.name;
        contentId = builder.contentId;
        contentType = builder.contentType;
        customData = builder.customData;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getContentId() {
        return contentId;
    }

    @NonNull
    public String getContentType() {
        return contentType;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    @Override
    public String toString() {
        return "[Track id=" + id + " type=" + type + " lang=" + language + " name=" + name + "]";
    }

    public static class Builder {
        public final long id;
        public final int type;
        public int subtype = SUBTYPE_NONE;
        public String language = "";
        public String name = "";
        public String contentId = "";
        public String contentType = "";
        public JSONObject customData;

        public Builder(long id, int type) {
            this.id = id;
            this.type = type;
        }

        public Builder setSubtype(int subtype) {
            this.subtype = subtype;
            return this;
        }

        public Builder setLanguage(String language) {
            // Null becomes an empty string, which keeps the track's non-null string fields
            // non-null; passing null and passing "" have the same effect.
            this.language = language != null ? language : "";
            return this;
        }

        public Builder setName(String name) {
            this.name = name != null ? name : "";
            return this;
        }

        public Builder setContentId(String contentId) {
            this.contentId = contentId != null ? contentId : "";
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType != null ? contentType : "";
            return this;
        }

        /**
         * Unlike the string setters, this stores null as is, and a later call replaces the earlier
         * object.
         */
        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public VideoTrackInfo build() {
            return new VideoTrackInfo(this);
        }
    }
}
