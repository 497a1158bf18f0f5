package tv.belsario.api.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;

/**
 * The tracks (captions) a TV offers for the playing video, and the one it shows.
 */
public class VideoTrackStatus {

    @Nullable
    public VideoTrackInfo currentTrack;
    @NonNull
    public List<VideoTrackInfo> availableTracks = new ArrayList<>();

    /**
     * The track shown, or null when none is.
     */
    @Nullable
    public VideoTrackInfo getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(@Nullable VideoTrackInfo currentTrack) {
        this.currentTrack = currentTrack;
    }

    @NonNull
    public List<VideoTrackInfo> getAvailableTracks() {
        return availableTracks;
    }

    public void setAvailableTracks(@NonNull List<VideoTrackInfo> availableTracks) {
        this.availableTracks = availableTracks;
    }
}
