package tv.belsario.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One smartPlay request: the host's video object, where to start, and the callback that plays the
 * video on the phone when the SDK does not cast it.
 */
public class BelsarioRequest {

    /**
     * Called when the video is to be played on the phone; the status tells why.
     */
    public interface Callback {
        void doPlayOnPhone(@NonNull BelsarioStatus status);
    }

    public final Object appVideo;
    public final long startPosition;
    @Nullable
    public final Callback callback;

    public BelsarioRequest(@NonNull Object appVideo, long startPosition, @Nullable Callback callback) {
        this.appVideo = appVideo;
        this.startPosition = startPosition;
        this.callback = callback;
    }

    public Object getAppVideo() {
        return appVideo;
    }

    public long getStartPosition() {
        return startPosition;
    }

    @Nullable
    public Callback getCallback() {
        return callback;
    }
}
