package tv.belsario.api;

import androidx.annotation.NonNull;

/**
 * The kind of screen a video is to be streamed to, as the host's
 * {@link ISmartPlayAdapter#getStreamingInfoFromVideo} receives it, so the host can pick a stream
 * the screen plays.
 */
public class ScreenType {

    public static final String UNKNOWN = "unknown";

    /**
     * Stream formats; the value is what is sent to the TV.
     */
    public enum Protocol {
        MP4("mp4"), HLS("hls"), DASH("dash"), SMOOTH_STREAMING("smooth_streaming");

        public final String value;

        Protocol(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Content protection schemes; the value is what is sent to the TV.
     */
    public enum DRM {
        NONE("none"), WIDEVINE("widevine"), PLAYREADY("playready"), FAIRPLAY("fairplay");

        public final String value;

        DRM(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @NonNull
    public final String name;

    /**
     * A screen of unknown type.
     */
    public ScreenType() {
        this(UNKNOWN);
    }

    public ScreenType(@NonNull String name) {
        this.name = name;
    }

    /**
     * The screen type for a type name (for example a device type's config key). An empty name
     * gives the unknown type.
     */
    @NonNull
    public static ScreenType fromString(String name) {
        return new ScreenType(name == null || name.trim().isEmpty() ? UNKNOWN : name.trim().toLowerCase());
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScreenType && ((ScreenType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
