package tv.belsario.api.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Controls the video playing on the session's TV and reports its status.
 */
public interface VideoClient {

    /**
     * Told each time the TV reports a new video status, on the main thread.
     */
    interface VideoStatusListener {
        void onVideoStatusUpdated(VideoStatus videoStatus);
    }

    /**
     * The last status the TV reported, or null before the first.
     */
    @Nullable
    VideoStatus getVideoStatus();

    void addVideoStatusListener(@NonNull VideoStatusListener listener);

    void removeVideoStatusListener(@NonNull VideoStatusListener listener);

    void play();

    void pause();

    void stop();
}
