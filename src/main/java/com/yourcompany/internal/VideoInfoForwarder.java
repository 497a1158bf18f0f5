package com.yourcompany.internal;

public class VideoInfoForwarder extends DeviceClientExtension {

    public VideoInfoForwarder(BaseDeviceController device) {
        super(device);
    }

    @Override
    public void onTime(AppVideo videoInfo, long playbackPosition) {
        // Super runs first; only then is the ready video logged to metrics.
        super.onTime(videoInfo, playbackPosition);
        MetricsLogger.logVideoReady(videoInfo);
    }
}
