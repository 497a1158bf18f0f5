/*
 * Drives playback on a Chromecast through the Cast session alone. connect first checks that
 * GoogleCastFacade already holds a session, then registers this object for media status and
 * appListener for the app leaving. It reports success and then feeds itself a synthetic hello.
 * Each playback method calls its superclass version first and then sends the matching command to
 * the facade. Media status and app disconnection come back through onStatusUpdated and
 * appListener, which share connectionState and statusCallback with connect and disconnect.
 */
package com.yourcompany.internal;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Date;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * Chromecast without a sync channel: the Cast session is the whole connection. Playback commands
 * go to the receiver's media player through GoogleCastFacade; its media status comes back as
 * videoStatus messages. Joining the receiver app counts as its hello, and the app's leaving as a
 * disconnection.
 */
public class GoogleCastOnlyClient extends BaseSyncClient implements RemoteMediaPlayer.OnStatusUpdatedListener, DisconnectingSyncClient {

    public static final String TAG = "GCOnlyClient";

    public final Cast.Listener appListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            // Returns early when the state is already NOT_CONNECTED. So a second app
            // disconnection, or one arriving after disconnect(), does not call statusCallback
            // again.
            if (connectionState == ConnectionState.NOT_CONNECTED) return;
            connectionState = ConnectionState.NOT_CONNECTED;
            if (statusCallback != null) {
                statusCallback.onDisconnection(BelsarioError.newError(ERROR_APP_DISCONNECTED, "Cast receiver app left: " + statusCode));
            }
        }
    };

    @Override
    public void connect(SyncChannelConfig config, String alias, boolean allowSyncErrorMessages, IChannelProvider.IChannelStatusCallback callback) {
        super.connect(config, alias, allowSyncErrorMessages, callback);
        // super.connect has already run when a null config returns here. No callback is made and
        // neither listener is registered.
        if (config == null) {
            return;
        }
        statusCallback = callback;
        GoogleCastFacade facade = GoogleCastFacade.getInstance();
        // Without a Cast session in the facade the connection fails at once, and neither listener
        // is registered.
        if (!facade.isConnected()) {
            connectionState = ConnectionState.NOT_CONNECTED;
            if (callback != null) {
                callback.onConnectionFailure(BelsarioError.newError(ERROR_CONNECTION_FAILURE, "No Google Cast connection"));
            }
            return;
        }
        // Both listeners are registered before the state becomes CONNECTED and onConnectionSuccess
        // is called. The success callback runs before the hello is delivered.
        facade.registerRemoteMediaPlayerStatusListener(this);
        facade.registerCastListener(appListener);
        connectionState = ConnectionState.CONNECTED;
        if (callback != null) {
            callback.onConnectionSuccess();
        }
        HelloMessage hello = new HelloMessage(HelloMessage.TYPE_RESPONSE);
        MediaStatus status = facade.getMediaStatus();
        // videoInProgress is true only when the receiver reports a status that has media info; a
        // null status or a status without media gives false.
        hello.setVideoInProgress(status != null && status.getMediaInfo() != null);
        setLastSeen(new Date());
        onReceive(hello);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // The state becomes NOT_CONNECTED before the listeners are removed, so appListener ignores
        // any app disconnection that arrives in between.
        connectionState = ConnectionState.NOT_CONNECTED;
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);
        GoogleCastFacade.getInstance().unregisterCastListener(appListener);
    }

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public void onVideoStart(AppVideo appVideo, long position) {
        super.onVideoStart(appVideo, position);
        MediaInfo mediaInfo = MediaConverter.toMediaInfo(appVideo);
        GoogleCastFacade.getInstance().load(mediaInfo, position);
    }

    @Override
    public void stopVideo(AppVideo video, String reason) {
        super.stopVideo(video, reason);
        GoogleCastFacade.getInstance().stop();
    }

    @Override
    public void playVideo(AppVideo video) {
        super.playVideo(video);
        GoogleCastFacade.getInstance().play();
    }

    @Override
    public void pauseVideo(AppVideo video) {
        super.pauseVideo(video);
        GoogleCastFacade.getInstance().pause();
    }

    @Override
    public void seekVideo(AppVideo video, long position) {
        super.seekVideo(video, position);
        GoogleCastFacade.getInstance().seek(position);
    }

    @Override
    public void setVideoTracks(AppVideo video, List<VideoTrackInfo> tracks) {
        super.setVideoTracks(video, tracks);
        // A null track list becomes an empty id array, and that array is still sent. Tracks with
        // ids 3 and 7 give {3, 7}, in list order.
        long[] trackIds = new long[tracks == null ? 0 : tracks.size()];
        for (int n = 0; n < trackIds.length; n++) {
            trackIds[n] = tracks.get(n).getId();
        }
        GoogleCastFacade.getInstance().setActiveTracks(trackIds);
    }

    /** Each media status of the receiver becomes a videoStatus message. */
    @Override
    public void onStatusUpdated() {
        VideoStatusMessage message = MediaConverter.toVideoStatusMessage(GoogleCastFacade.getInstance().getMediaStatus());
        // A status without media returns before setLastSeen, so it leaves the last-seen time
        // unchanged.
        if (message == null) {
            Logger.v(TAG, "Media status without media");
            return;
        }
        setLastSeen(new Date());
        onReceive(message);
    }

    @Override
    public BaseChannel getChannel() {
        // This client has no sync channel, so null is returned.
        return null;
    }
}
