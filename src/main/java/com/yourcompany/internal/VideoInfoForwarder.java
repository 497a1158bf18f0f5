/*
 * Adds a video-ready metric to a device client extension: each startVideo call runs the superclass
 * first, then logs the video.
 */
package com.yourcompany.internal;

public class VideoInfoForwarder extends DeviceClientExtension {

    public VideoInfoForwarder(BaseDeviceController device) {
        super(device);
    }

    @Override
    public void startVideo(AppVideo videoInfo, long playbackPosition) {
        super.startVideo(videoInfo, playbackPosition);
        MetricsLogger.logVideoReady(videoInfo);
    }
}
