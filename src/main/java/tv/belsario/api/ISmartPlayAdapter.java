package tv.belsario.api;

import android.content.Context;

import tv.belsario.utils.ICommandCallback;

/**
 * What the host app gives the SDK so it can resolve and play the host's videos. The SDK calls the
 * three fetch methods on a background thread; each answers through its callback, once.
 */
public interface ISmartPlayAdapter {

    /**
     * Looks up the host's own video object for a video GUID (for example one a TV reports).
     */
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    /**
     * Describes the host's video object: GUID, title, image, live flag and so on.
     */
    void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback);

    /**
     * Gives the stream to play on a screen of the given type.
     */
    void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback);

    /**
     * Plays the video in the host's own player on this phone.
     */
    void playOnLocalDevice(Context context, Object video, long startPosition, boolean autoplay);
}
