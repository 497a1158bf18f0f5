/*
 * Holds one snapshot of the TV's playback: video id, title, subtitle, image URL, stream and ad
 * positions and durations, live and ad flags, a player state code and the track status. The
 * constructor turns null strings into empty ones and a null track status into a new empty one, so
 * every getter marked non-null holds; numbers and codes are stored unchecked. The fields are
 * final, but the track status object has setters and can still change.
 */
package tv.belsario.api.session;

import androidx.annotation.NonNull;

/**
 * The state of the video playing on the TV, as the TV last reported it. Positions and durations
 * are in milliseconds; a live stream reports 0 for both.
 */
public class VideoStatus {

    /** Player states. */
    public static final int PLAYER_STATE_UNKNOWN = 0;
    /**
     * Codes run from 0 to 9, but the constructor accepts any int, so a value outside this range
     * can still be stored.
     */
    public static final int PLAYER_STATE_STARTED = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;
    public static final int PLAYER_STATE_ERROR = 6;
    public static final int PLAYER_STATE_INTERRUPTED = 7;
    public static final int PLAYER_STATE_FINISHED = 8;
    public static final int PLAYER_STATE_STOPPED_ON_DISCONNECT = 9;

    @NonNull
    public final String videoGuid;
    @NonNull
    public final String title;
    @NonNull
    public final String subtitle;
    @NonNull
    public final String imageUrl;
    /**
     * Stored exactly as given; nothing checks that a position is non-negative or lies within its
     * duration.
     */
    public final long streamPosition;
    public final long streamDuration;
    public final long adPosition;
    public final long adDuration;
    public final boolean streamLive;
    public final int playerState;
    public final boolean adPlaying;
    @NonNull
    public final VideoTrackStatus trackStatus;

    public VideoStatus(String videoGuid, String title, String subtitle, String imageUrl,
                       long streamPosition, long streamDuration, long adPosition, long adDuration,
                       boolean streamLive, int playerState, boolean adPlaying, VideoTrackStatus trackStatus) {
        // Null strings become empty so callers can use the non-null getters without checks; for
        // example, a null title reads back as "".
        this.videoGuid = videoGuid != null ? videoGuid : "";
        this.title = title != null ? title : "";
        this.subtitle = subtitle != null ? subtitle : "";
        this.imageUrl = imageUrl != null ? imageUrl : "";
        this.streamPosition = streamPosition;
        this.streamDuration = streamDuration;
        this.adPosition = adPosition;
        this.adDuration = adDuration;
        this.streamLive = streamLive;
        this.playerState = playerState;
        this.adPlaying = adPlaying;
        // A fresh empty track status (no current track, empty list) replaces null, and each
        // instance gets its own.
        this.trackStatus = trackStatus != null ? trackStatus : new VideoTrackStatus();
    }

    @NonNull
    public String getVideoGuid() {
        return videoGuid;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getSubtitle() {
        return subtitle;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public long getAdPosition() {
        return adPosition;
    }

    public long getAdDuration() {
        return adDuration;
    }

    public boolean isStreamLive() {
        return streamLive;
    }

    /**
     * One of the PLAYER_STATE_ codes.
     */
    public int getPlayerState() {
        return playerState;
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    @NonNull
    public VideoTrackStatus getTrackStatus() {
        return trackStatus;
    }

    @Override
    public String toString() {
        // Prints position over duration, for example pos=15000/60000, then appends " live" and "
        // ad" only when those flags are set; title, images and track status are left out.
        return "[VideoStatus guid=" + videoGuid + " state=" + playerState + " pos=" + streamPosition
                + "/" + streamDuration + (streamLive ? " live" : "") + (adPlaying ? " ad" : "") + "]";
    }
}
