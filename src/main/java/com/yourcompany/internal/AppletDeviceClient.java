/*
 * Sends every video, track, connection and event call for applet receivers to the sync client in
 * the inherited channel field, while the main app's controller given to the constructor is passed
 * to DeviceClientExtension.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;

/**
 * For receivers with applets: launching goes through the main app's chain it wraps, while the
 * video runs over the applet's own sync client (channel, set by ControllerFactory).
 */
public class AppletDeviceClient extends DeviceClientExtension {

    public AppletDeviceClient(BaseDeviceController mainAppClient) {
        super(mainAppClient);
    }

    @Override
    public BaseSyncClient getChannel() {
        return this.channel;
    }

    @Override
    public void startVideo(AppVideo event) {
        // Starts at offset 0 by going through the two-argument overload, so both entry points
        // reach the channel the same way.
        startVideo(event, 0L);
    }

    @Override
    public void startVideo(AppVideo event, long timeMilli) {
        // Forwards to the channel's onVideoStart rather than a startVideo method, passing the
        // offset in milliseconds on unchanged.
        this.channel.onVideoStart(event, timeMilli);
    }

    @Override
    public void stopVideo(AppVideo event, String message) {
        this.channel.stopVideo(event, message);
    }

    @Override
    public void playVideo(AppVideo event) {
        this.channel.playVideo(event);
    }

    @Override
    public void pauseVideo(AppVideo event) {
        this.channel.pauseVideo(event);
    }

    @Override
    public void seekVideo(AppVideo event, long durationMilli) {
        this.channel.seekVideo(event, durationMilli);
    }

    @Override
    public boolean isConnected() {
        // Connection is judged only by the applet channel: any ConnectionState other than
        // CONNECTED counts as not connected, whatever the wrapped main-app controller reports.
        return this.channel.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED;
    }

    @Override
    public void setVideoTracks(AppVideo event, List<VideoTrackInfo> tracksInfo) {
        this.channel.setVideoTracks(event, tracksInfo);
    }

    @Override
    public VideoTrackStatus getVideoTrackStatus() {
        return this.channel.getVideoTrackStatus();
    }

    @Override
    public void sendEvent(@NonNull String event, @NonNull JSONObject data) {
        this.channel.sendEvent(event, data);
    }
}
