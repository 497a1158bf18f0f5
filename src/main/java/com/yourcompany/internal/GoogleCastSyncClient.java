/*
 * Routes playback commands for the sync channel to a Google Cast remote player through the
 * GoogleCastFacade singleton. connect and disconnect first run the parent's channel handling and
 * then add or remove this client as the player's status listener. Video start converts the app
 * video to a MediaInfo and loads it at the given position. Stop, play, pause and seek map one to
 * one onto facade calls. Track selection sends the chosen track ids. Status updates and exit are
 * only logged.
 */
package com.yourcompany.internal;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Logger;

public class GoogleCastSyncClient extends SyncHybridClient implements RemoteMediaPlayer.OnStatusUpdatedListener {

    public static final String TAG = "GCSyncHybridClient";
    
    @Override
    public void connect(SyncChannelConfig config, String secret, boolean isPublic, IChannelProvider.IChannelStatusCallback cb) {
        Logger.v(TAG, "In connect for GCSyncClient");
        super.connect(config, secret, isPublic, cb);

        // Registered after super.connect, so player status updates reach onStatusUpdated while the
        // channel is in use.
        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);
    }

    @Override
    public void disconnect() {
        super.disconnect();

        // Unregistered after the parent disconnects, so a disconnected client no longer gets
        // player status callbacks.
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);

        logState();
    }

    @Override
    public void onVideoStart(AppVideo appVideo, long position) {
        Logger.v(TAG, String.format("Sent START_VIDEO message"));
        // The position is handed to load unchanged, so playback on the receiver starts from the
        // same point as the app video.
        MediaInfo mediaInfo = MediaConverter.toMediaInfo(appVideo);
        GoogleCastFacade.getInstance().load(mediaInfo, position);
    }

    @Override
    public void stopVideo(AppVideo video, String reason) {
        Logger.v(TAG, String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    @Override
    public void playVideo(AppVideo video) {
        Logger.v(TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }

    @Override
    public void pauseVideo(AppVideo video) {
        Logger.v(TAG, String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    @Override
    public void seekVideo(AppVideo video, long position) {
        Logger.v(TAG, String.format("Sent seek message: position = " + position));
        // The position is passed straight through to the facade without conversion.
        GoogleCastFacade.getInstance().seek(position);
    }

    /**
     * Only logs the call; the reason is ignored.
     */
    @Override
    public void exit(String reason) {
        Logger.d(TAG, "EXIT called with reason ignored, reason:" + reason);
    }

    @Override
    public void setVideoTracks(AppVideo video, List<VideoTrackInfo> tracks) {
        // A null list is logged and no facade call is made. An empty list still goes through and
        // sends an empty id array.
        if (tracks == null) {
            Logger.w(TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }

        // Ids are copied in list order; for example, tracks with ids 2 and 5 become [2, 5].
        long[] trackIds = new long[tracks.size()];
        for (int n = 0; n < tracks.size(); n++) {
            trackIds[n] = tracks.get(n).getId();
        }
        Logger.v(TAG, String.format("Send active tracks: %s", (Object)Arrays.toString(trackIds)));
        GoogleCastFacade.getInstance().setActiveTracks(trackIds);
    }

    @Override
    public void onStatusUpdated() {
        // Only logs the current media status, or "null" if the facade has none; it changes no
        // client state.
        Logger.v(TAG, "onStatusUpdated = " + (GoogleCastFacade.getInstance().getMediaStatus() != null ? GoogleCastFacade.getInstance().getMediaStatus().toString() : "null"));
    }
}
