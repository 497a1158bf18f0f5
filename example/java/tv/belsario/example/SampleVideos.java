/*
 * Holds a fixed three-video catalogue and answers the SDK's smart-play adapter calls from it. A
 * GUID lookup returns the Video object itself, and the SDK later passes that object back as a
 * plain Object to get its metadata and its stream, or to have it played on the phone. Each lookup
 * answers synchronously through the callback. Unknown GUIDs, and objects that are not Video
 * instances, get a NOT_FOUND error instead.
 */
package tv.belsario.example;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The example host's catalogue, and the adapter the SDK resolves and plays its videos through.
 */
public class SampleVideos implements ISmartPlayAdapter {

    public static final String TAG = "BelsarioExample";

    /** One video of the host's own catalogue. */
    public static final class Video {
        public final String guid;
        public final String title;
        public final String streamUrl;
        public final boolean live;

        Video(String guid, String title, String streamUrl, boolean live) {
            this.guid = guid;
            this.title = title;
            this.streamUrl = streamUrl;
            this.live = live;
        }

        @Override
        public String toString() {
            return title + " (" + guid + ")";
        }
    }

    /**
     * A fixed-size list whose order matters: callers pick videos by index, with index 2 being the
     * only live entry.
     */
    public static final List<Video> VIDEOS = Arrays.asList(
            new Video("river-001", "Down the River", "https://videos.example.com/river-001.m3u8", false),
            new Video("peaks-002", "Ten Peaks", "https://videos.example.com/peaks-002.mp4", false),
            new Video("news-live", "Evening News", "https://videos.example.com/news-live.m3u8", true));

    /** What the host's own player last played on the phone, or null. */
    public volatile String playedOnPhone;

    /**
     * Linear scan by exact GUID; it returns null when nothing matches, including for a null GUID.
     */
    public static Video byGuid(String guid) {
        for (Video video : VIDEOS) {
            if (video.guid.equals(guid)) {
                return video;
            }
        }
        return null;
    }

    @Override
    public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
        Video video = byGuid(guid);
        if (video != null) {
            // Hands the SDK the Video object itself; the later adapter calls receive the same
            // object and check its type.
            callback.onSuccess(video);
        } else {
            callback.onFailure(BelsarioError.newError("NOT_FOUND", "No video " + guid));
        }
    }

    @Override
    public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
        if (!(video instanceof Video)) {
            callback.onFailure(BelsarioError.newError("NOT_FOUND", "Not a sample video: " + video));
            return;
        }
        Video v = (Video) video;
        VideoMetadata metadata = new VideoMetadata();
        metadata.setGUID(v.guid);
        metadata.setTitle(v.title);
        // The live flag is passed through unchanged, so only "news-live" is marked live.
        metadata.setLive(v.live);
        // The live channel is for signed-in viewers only
        metadata.setAuthenticationRequired(v.live);
        callback.onSuccess(metadata);
    }

    @Override
    public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
        if (!(video instanceof Video)) {
            callback.onFailure(BelsarioError.newError("NOT_FOUND", "Not a sample video: " + video));
            return;
        }
        Video v = (Video) video;
        // Chosen by file suffix: "river-001.m3u8" gives HLS, and "peaks-002.mp4" gives MP4, as
        // does any other suffix.
        ScreenType.Protocol protocol = v.streamUrl.endsWith(".m3u8") ? ScreenType.Protocol.HLS : ScreenType.Protocol.MP4;
        callback.onSuccess(new VideoStreamInfo(v.streamUrl, protocol));
    }

    @Override
    public void playOnLocalDevice(Context context, Object video, long startPosition, boolean autoplay) {
        // Built from Video.toString, e.g. "Down the River (river-001) at 0 ms"; it only records
        // and logs the request and starts no real playback.
        playedOnPhone = video + " at " + startPosition + " ms";
        Log.i(TAG, "Host player plays on the phone: " + playedOnPhone + (autoplay ? "" : " (paused)"));
    }
}
