/*
 * Models the casting session as a lazily created singleton. It holds a requested video waiting to
 * be started, a cast-icon video, the video currently playing on the connected screen with its
 * position, and that screen device. onDeviceStateChanged reads the connection state from
 * ServiceLocator, registers this object as a receiver on the new device's sync channel, seeds the
 * current video from the channel's player state, and starts any queued request through startVideo.
 * Incoming VideoStatusMessages update or clear the current video and are re-emitted to this
 * emitter's own receivers. Playback calls forward to the connected device's controller. Most reads
 * and writes of the model fields hold this object's lock.
 */
package com.yourcompany.internal;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VideoSessionManager extends SyncMessageEmitter implements
        SyncMessageEmitter.SyncMessageReceiver {

    /*********
     * Singleton 
     *********/

    public static VideoSessionManager INSTANCE;

    /**
     * The simple class name, used as the tag on every log line.
     */
    public final String tag = this.getClass().getSimpleName();

    // Requested video (from user, pending adding of the app)
    public AppVideo requestedVideo;
    /**
     * The start position that goes with requestedVideo; every path that clears the request resets
     * it to 0.
     */
    public long requestedPosition;
    /**
     * Set back to false by setRequestedVideo, switchRequestedToCurrent, saveCurrentToRequested and
     * clearRequestedAndCurrent.
     */
    public boolean autoPlayDisabled;
    /**
     * A second pending video; switchCastIconToRequested moves it, with castIconPosition, into the
     * requested slot.
     */
    public AppVideo castIconVideo;
    public long castIconPosition;

    // Currently playing video
    public AppVideo currentVideo;
    /**
     * Reset to 0 on clear; setCurrentVideo leaves it unchanged when given -1.
     */
    public long currentPosition;

    // Initialize with sync channel
    public StartVideoController syncChannel;

    // Connected device
    public Device connectedDevice;

    // Metrics properties of the card the user last acted on (set by MetricsLogger)
    public MetricsProperties selectedCardProperties;

    public VideoSessionManager() {

        // The controller whose startTransaction StreamInfoCallback calls once stream info has been
        // fetched; setSyncChannel can replace it.
        syncChannel = new StartVideoController(this);
    }

    public static VideoSessionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VideoSessionManager();
        }

        return INSTANCE;
    }

    /**
     * Proceeds only with a connected device and a requested video whose GUID differs, ignoring
     * case, from the current one. For example, a requested "abc" against a current "ABC" is
     * treated as already playing and fails. It fetches stream info for the device's screen type,
     * and cb is completed later through StreamInfoCallback.
     */
    public final void startVideo(final ICommandCallback<Boolean> cb, boolean fromUI) {
        Device cd = getConnectedDevice();
        if (cd != null) {
            // The screen type comes from the connected device's type key and selects which stream
            // info is fetched.
            ScreenType screenType = ScreenType.fromString(cd.getDeviceType().key);
            AppVideo videoToStart = getRequestedVideo();
            AppVideo currentVideo = getCurrentVideo();
            if (videoToStart != null) {
                if (currentVideo == null
                        || !currentVideo.getGuid().equalsIgnoreCase(videoToStart.getGuid())) {

                    String title = videoToStart.getTitle();
                    String currentAdTitle = currentVideo != null ? currentVideo.getTitle() : "N/A";
                    String requestType = fromUI ? "FROM UI" : "FROM MODEL";
                    Logger.v(tag,
                            String.format("Transaction [*]: %s - fetching stream info \n" +
                                            "\tRequestedVideo = %s\n" + "\tCurrentVideo = %s",
                                    requestType,
                                    title,
                                    currentAdTitle));

                    videoToStart.fetchStreamInfo(screenType,
                            new StreamInfoCallback(this, cb, fromUI, videoToStart));
                    // Returning here keeps the failure path below from running; the outcome
                    // arrives asynchronously.
                    return;
                }
            }

            // Reached when there is no requested video or it is already the current one.
            Logger.e(tag, "start: Error - Requesting video\n" + videoToStart + "\n" +
                    "CurrentVideo " + currentVideo + "\n");
        }

        else {
            Logger.e(tag, "start: Error - connectedDevice is null");
        }

        // A null cb is allowed; in that case the failure is only logged.
        if (cb != null) {
            cb.onFailure(BelsarioError.newError(""));
        }
    }

    /*********
     * Model variables and access methods
     *********/

    // Requested video
    public final synchronized void setRequestedInfo(AppVideo aVideo) {
        // Replaces only the video object and keeps requestedPosition and autoPlayDisabled;
        // fetchVideoInfo uses this to store fetched metadata.
        requestedVideo = aVideo;
    }

    // Connected Device
    public final synchronized Device getConnectedDevice() {
        return connectedDevice;
    }

    /*********
     * Update methods
     *********/

    public final void notifyVideoInfoUpdated() {
        // A local broadcast, so only receivers inside this app see the update.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).
                sendBroadcast(new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }

    public final String dumpState() {
        // Each value is read through its own getter or field access, so the dump is not one atomic
        // snapshot of the model.
        return "\n" +
                "------------------------------------\n" +
                "Current Video Model\n" +
                "------------------------------------\n" +
                "CurrentVideoInfo               = " + getCurrentVideo() + "\n" +
                "CurrentVideoPosition           = " + getCurrentPosition() + "\n" +
                "RequestedCastIconVideoInfo     = " + getCastIconVideo() + "\n" +
                "RequestedCastIconVideoPosition = " + castIconPosition + "\n" +
                "RequestedVideoInfo             = " + getRequestedVideo() + "\n" +
                "RequestedVideoPosition         = " + getRequestedPosition() + "\n" +
                "RequestedVideoAutoPlay         = " + !autoPlayDisabled + "\n" +
                "------------------------------------\n";
    }

    /*********
     * Called by Managers to update the model when the connected device state changes
     *********/

    public void onDeviceStateChanged() {

        // State and screen device are read in two separate ServiceLocator calls.
        DeviceConnectionManager.ConnectionState state =
                ServiceLocator.getInstance().getState();
        Device newDevice = ServiceLocator.getInstance().getScreenDevice();
        // Only DISCONNECTED and SCREEN_CONNECTED change the model; any other state returns with
        // the model untouched.
        if (state != DeviceConnectionManager.ConnectionState.DISCONNECTED &&
                state != DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            //Do nothing if we are searching for devices?
            return;
        }

        Logger.d(tag, "onConnectedDeviceStateChange");

        //Check if the current connectedDevice is the same as the new one
        Device currentConnectedDevice = getConnectedDevice();
        // The same device, by equals, means nothing changed, so the receiver is not registered
        // twice and the request is not restarted.
        if (currentConnectedDevice != null && currentConnectedDevice.equals(newDevice)) {
            return;
        }

        if (newDevice != null) {

            //Disconnect from the old device
            if (currentConnectedDevice != null) {
                // The old device is dropped first. Its receiver is removed and the current video
                // is cleared, with STOPPED_ON_DISCONNECT emitted, before the new device is stored.
                handleDisconnect();
            }

            //Set current device with the new device
            setConnectedDevice(newDevice);
            // Registering on the new device's channel routes its messages to onReceive.
            Device cd = getConnectedDevice();
            ((SyncMessageEmitter) cd.controller.getChannel()).addReceiver(this);

            // With a video in progress on the TV, the current video is seeded from the channel's
            // player state.
            if (cd.controller.getChannel().isReady()) {
                Logger.d(tag, String.format("[%s] VIP on device", cd.friendlyName));

                // The channel is cast to ScreenSyncChannel to read its player state, which
                // updateVideo turns into the current video and position.
                SyncPlayerState channelState =
                        ((ScreenSyncChannel) (cd.controller.getChannel())).getChannelState();

                updateVideo(channelState.guid, channelState.title,
                        channelState.imageUrl, channelState.live, channelState.videoPosition);
            } else {
                Logger.d(tag,
                        String.format("[%s] NO VIP on device", cd.friendlyName));
            }

            // Start a queued video request if any.
            AppVideo requestedVideo = getRequestedVideo();
            AppVideo currentVideo = getCurrentVideo();

            // No queued request, so nothing is started.
            if (requestedVideo == null ) {
                return;
            }

            // If the requested video is the same as the current video, then it is already being played
            if (currentVideo != null && currentVideo.getGuid().equals(requestedVideo.getGuid())) {

                return;
            }

            Logger.v(tag,
                    String.format("Starting video from model: [\"%s\" %s on %s",
                            requestedVideo.getTitle(), getRequestedPosition(),
                            newDevice.friendlyName));
            // Starts the queued video with fromUI false; the outcome is only logged.
            startVideo(new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    Logger.v(tag, "Start video from model success");
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.e(tag, "Start video from model failure");
                }
            }, false);

        }
        else {
            // A null screen device in either accepted state is handled as a disconnect.
            handleDisconnect();
        }
    }

    /**
     * Does nothing when no device is connected; otherwise it clears the current video and then the
     * device.
     */
    public void handleDisconnect() {

        Device prevConnectedDevice = getConnectedDevice();
        if (prevConnectedDevice != null) {

            // Stop listening to messages when a screen disconnects
            if (prevConnectedDevice.controller != null) {
                ((SyncMessageEmitter) prevConnectedDevice.controller.getChannel()).removeReceiver(this);
            }

            AppVideo currentVideo = getCurrentVideo() ;
            if (currentVideo != null) {

                // Receivers learn that the current video stopped before it is cleared.
                VideoStatusMessage vsm = new VideoStatusMessage();
                vsm.setGUID(currentVideo.getGuid());
                vsm.setVideoStatus("STOPPED_ON_DISCONNECT");
                emit(vsm);
            }

            clearCurrentVideo();
            setConnectedDevice(null);

        }

    }

    /*********
     * User actions
     *********/

    public void startVideo(final ICommandCallback<Boolean> cb) {
        // Calls from the public API count as UI requests.
        startVideo(cb, true);
    }

    // Stop
    public boolean stop() {
        // Stops with the default reason "stop_implicit".
        return stopWithReason("stop_implicit");
    }

    /**
     * Returns true only when a current video existed. The INTERRUPTED message and the clear happen
     * even if no device or controller is available to receive the stop.
     */
    public boolean stopWithReason(String reason) {
        AppVideo currentVideo = getCurrentVideo();
        if (currentVideo != null) {

            Logger.d(tag, "Calling stop on " + currentVideo);

            // Call stop on the controller
            Device cd = getConnectedDevice();
            if (cd != null && cd.controller != null) {
                cd.controller.stopVideo(currentVideo, reason);
            }

            // Send a message to update remote Current State
            VideoStatusMessage vsm = new VideoStatusMessage();
            vsm.setGUID(currentVideo.getGuid());
            vsm.setVideoStatus("INTERRUPTED");
            emit(vsm);

            //Clear current player state
            clearCurrentVideo();

            return true;
        }

        return false;

    }

    // Play
    public void play() {

        // Like pause, seekTo and setActiveTracks, it silently does nothing when there is no
        // current video, device or controller.
        AppVideo currentVideo = getCurrentVideo();
        if (currentVideo != null) {

            Device cd = getConnectedDevice();
            if (cd != null && cd.controller != null) {

                Logger.d(tag, "Calling play on " + currentVideo);

                cd.controller.playVideo(currentVideo);
            }
        }
    }

    // Pause
    public void pause() {

        AppVideo currentVideo = getCurrentVideo();
        if (currentVideo != null) {

            Device cd = getConnectedDevice();
            if (cd != null && cd.controller != null)
            {
                Logger.d(tag, "Calling pause on " + currentVideo);

                cd.controller.pauseVideo(currentVideo);
            }
        }

    }

    // Seek
    public void seekTo(long position) {

        AppVideo currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            Device cd = getConnectedDevice();
            if (cd != null && cd.controller != null) {

                Logger.d(tag, "Calling seek on " + currentVideo + " to " + position);

                // The position is passed to the controller unchanged; the model's currentPosition
                // changes only when a later status message reports it.
                cd.controller.seekVideo(currentVideo, position);
            }
        }
    }

    // Set Active Tracks
    public void setActiveTracks(List<VideoTrackInfo> activeTracks) {

        AppVideo currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            Device cd = getConnectedDevice();
            if (cd != null && cd.controller != null) {

                Logger.d(tag, "Calling setActiveTracks on " + currentVideo);

                cd.controller.setVideoTracks(currentVideo, activeTracks);
            }
        }
    }

    /*********
     * Sync Channel Callback
     *********/

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Only VideoStatusMessage instances change the model; any other message is just logged.
        Logger.v(tag, "Sync message update: " + syncMessage.toString());

        if (syncMessage instanceof VideoStatusMessage) {

            VideoStatusMessage vsm = (VideoStatusMessage) syncMessage;

            // Terminal statuses are FINISHED, INTERRUPTED, STOPPED_ON_DISCONNECT and FAILED on the
            // video, plus INTERRUPTED on the ad.
            if ("FINISHED".equals(vsm.getVideoStatus()) ||
                    "INTERRUPTED".equals(vsm.getVideoStatus()) ||
                    "INTERRUPTED".equals(vsm.getAdStatus()) ||
                    "STOPPED_ON_DISCONNECT".equals(vsm.getVideoStatus()) ||
                    "FAILED".equals(vsm.getVideoStatus())) {

                // Current video has finished/interrupted/failed - clear current video
                AppVideo currentVideo = getCurrentVideo();
                // A terminal status is re-emitted and clears the model only when its GUID matches
                // the current video; messages about other videos are dropped.
                if (currentVideo != null && vsm.getGUID().equals(currentVideo.getGuid())) {
                    Logger.d(tag, "Current video finished/interrupted/failed");
                    emit(vsm);
                    clearCurrentVideo();
                }

                // Terminal messages never reach updateVideo, so they cannot re-create the video
                // they end.
                return;

            } else if (syncMessage instanceof HelloMessage && ((HelloMessage) syncMessage).isVideoInProgress() == false) {

                // Ignore the hello messages if there is no video in progress
                return;
            }

            // Update model
            updateVideo(vsm.getGUID(), vsm.getTitle(), vsm.getImageURL(),
                    vsm.isLive(), vsm.getVideoPosition());
            // Re-emitted after updateVideo, so receivers see the already updated model.
            emit(vsm);
        }

    }

    // Called when a current player state update is received
    public void updateVideo(String videoId, String title, String imageURL, boolean isLive, long position) {

        // A new GUID replaces the current video. Example: with current "v1" at 10, a message for
        // "v1" at 42 only moves the position to 42, while a message for "v2" builds a new current
        // video first.
        AppVideo currentVideo = getCurrentVideo();
        if (currentVideo == null || !currentVideo.getGuid().equals(videoId)) {

            // Set current video with complete information and start metadata fetch
            setCurrentVideo(new AppVideo(videoId, title, imageURL, isLive), position);

            AppVideo requestedVideo = getRequestedVideo();
            // if the requested video is the same as current video get it
            if (requestedVideo != null && videoId.equals(requestedVideo.getGuid())) {
                // A requested video with the same GUID carries fuller info, so a copy of it
                // replaces the one built from the sync fields.
                setCurrentVideo(requestedVideo.copy(), position);
            } else {
                // Otherwise metadata is fetched asynchronously and merged in by fetchVideoInfo's
                // callback if the video is still current.
                fetchVideoInfo(videoId);
            }

            Logger.d(tag, "Updated with new video\n " + dumpState());
        }

        // Runs on both paths, so the reported position always wins.
        setCurrentPosition(position);
    }


    /*********
     * Model helper methods
     *********/

    // Requested Video Info - Set requested video info directly from the app
    public void setRequestedVideo(final AppVideo aVideo, long initialVideoPosition) {
        // The three fields change together under the lock; the metadata fetch below runs outside
        // it.
        synchronized (this) {
            requestedVideo = aVideo;
            requestedPosition = initialVideoPosition;
            autoPlayDisabled = false;
        }

        AppVideo requestedVideo = getRequestedVideo();
        if ( requestedVideo != null ) {
            // A video that is not ready has its metadata fetched by GUID; the result is stored
            // through setRequestedInfo only if it is still the requested video.
            if ( !requestedVideo.isReady() ) {
                fetchVideoInfo(requestedVideo.getMetadata().getGUID());
            }
        }

        Logger.d(tag, "After setRequestedVideo\n" + dumpState());
    }

    public synchronized AppVideo getRequestedVideo() {
        return requestedVideo;
    }

    // Requested Video Position
    public synchronized long getRequestedPosition() {
        return requestedPosition;
    }

    public void setAutoPlayDisabled(boolean autoPlayDisabled) {
        this.autoPlayDisabled = autoPlayDisabled;
    }

    public boolean isAutoPlayDisabled() {
        return autoPlayDisabled;
    }

    public void setCastIconVideo(AppVideo aVideo, long initialVideoPosition) {
        synchronized (this) {
            castIconVideo = aVideo;
            castIconPosition = initialVideoPosition;
        }

        // Unlike setRequestedVideo, no metadata fetch is started for the cast-icon video.
        Logger.d(tag, "After setRequestedCastIconVideo\n" + dumpState());
    }

    public synchronized AppVideo getCastIconVideo() {
        return castIconVideo;
    }

    // Current Video; a position of -1 keeps the current position
    public void setCurrentVideo(AppVideo aVideo, long initialVideoPosition) {
        synchronized (this) {
            // aVideo must be non-null because copy() is called on it; the copy, not the argument,
            // is stored.
            currentVideo = aVideo.copy();
            if ( initialVideoPosition != -1 ) {
                currentPosition = initialVideoPosition;
            }
        }
    }

    public synchronized AppVideo getCurrentVideo() {
        return currentVideo;
    }

    public synchronized void setSelectedCardProperties(MetricsProperties properties) {
        selectedCardProperties = properties;
    }

    public synchronized MetricsProperties getSelectedCardProperties() {
        return selectedCardProperties;
    }

    /**
     * The current video and the connected device as metrics properties; either is left out when
     * there is none.
     */
    public synchronized MetricsProperties getSessionProperties() {
        // Reads currentVideo and connectedDevice directly while holding the lock that their
        // setters use.
        MetricsProperties properties = new MetricsProperties();
        if (currentVideo != null) {
            properties.put(MetricsProperties.Key.VIDEO_ID, currentVideo.getGuid());
            properties.put(MetricsProperties.Key.VIDEO_TITLE, currentVideo.getTitle());
            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, String.valueOf(currentVideo.isLive()));
        }
        if (connectedDevice != null) {
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, connectedDevice.deviceId);
        }
        return properties;
    }

    // Current Video Position
    public void setCurrentPosition(long initialVideoPosition) {
        synchronized (this) {
            currentPosition = initialVideoPosition;
        }
    }

    public synchronized long getCurrentPosition() {
        return currentPosition;
    }

    // Clear current video
    public void clearCurrentVideo() {
        synchronized (this) {
            currentVideo = null;
            // Clearing always resets the position to 0 together with the video.
            currentPosition = 0L;
        }

        Logger.d(tag, "After clearCurrentVideo\n" + dumpState());
    }

    public void switchCastIconToRequested() {
        synchronized (this) {
            // castIconVideo must be set before this call, since copy() is called on it; the
            // cast-icon slot is emptied afterwards.
            requestedVideo = castIconVideo.copy();
            requestedPosition = castIconPosition;

            castIconVideo = null;
            castIconPosition = 0L;
        }
        Logger.d(tag, "After switchCastIconVideoToRequestedVideo\n" + dumpState());
    }

    // Switch current to requested video
    public void switchRequestedToCurrent() {
        synchronized (this) {
            // requestedVideo must be non-null; the request is consumed and becomes the current
            // video with its position.
            currentVideo = requestedVideo.copy();
            currentPosition = requestedPosition;

            requestedVideo = null;
            requestedPosition = 0L;
            autoPlayDisabled = false;
        }
        Logger.d(tag, "After switchRequestedToCurrentVideo\n" + dumpState());
    }

    // Mark current to requested video
    public void saveCurrentToRequested() {
        synchronized (this) {
            // currentVideo must be non-null; unlike switchRequestedToCurrent, the current video is
            // kept.
            requestedVideo = currentVideo.copy();
            requestedPosition = currentPosition;
            autoPlayDisabled = false;
        }
        Logger.d(tag, "After saveCurrentToRequestedVideo\n" + dumpState());
    }

    // Clear requested and current video
    public void clearRequestedAndCurrent() {
        // The current and requested parts are cleared under two separate lock acquisitions, not as
        // one step.
        clearCurrentVideo();

        synchronized (this) {
            requestedVideo = null;
            requestedPosition = 0L;
            autoPlayDisabled = false;
        }
        Logger.d(tag, "After clearRequestedAndCurrentVideo\n" + dumpState());
    }

    // Connected Device
    @VisibleForTesting
    public void setConnectedDevice(Device aDevice) {
        synchronized (this) {
            // Setting null marks the session as disconnected for every method that checks
            // getConnectedDevice.
            connectedDevice = aDevice;
        }
    }

    // Video Info
    public void fetchVideoInfo(String videoId) {
        // The fetched video can match the current video, the requested one, both or neither; if it
        // matches neither, the result is dropped.
        ICommandCallback<AppVideo> callback = new ICommandCallback<AppVideo>() {
            @Override
            public void onSuccess(AppVideo appVideo) {
                // Update the video if this is the current video
                AppVideo currentVideo = getCurrentVideo();
                if (currentVideo != null && currentVideo.getGuid().equals(appVideo.getGuid())) {

                    // The current video's data is merged into the fetched object. The -1 position
                    // keeps currentPosition unchanged.
                    appVideo.mergeFrom(currentVideo);
                    setCurrentVideo(appVideo, -1);
                    Logger.d(tag, "Fetched current video info\n" + dumpState());

                    // Fire a update video info update intent
                    notifyVideoInfoUpdated();
                }

                AppVideo requestedVideo = getRequestedVideo();
                if (requestedVideo != null && requestedVideo.getGuid().equals(appVideo.getGuid())) {
                    // Only the video object is replaced, so the requested position and the
                    // autoplay flag stay as they were.
                    setRequestedInfo(appVideo);
                    Logger.d(tag, "Fetched requested video info\n" + dumpState());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {

                // On failure the info broadcast is still sent for the current video, so listeners
                // are notified on both outcomes.
                Logger.d(tag, String.format("[%s] Failed to fetch videoInfo  %s",
                        videoId, error.getMessage()));
                AppVideo currentVideo = getCurrentVideo();
                if (currentVideo != null && currentVideo.getGuid().equals(videoId)) {
                    // Fire a update video info update intent
                    notifyVideoInfoUpdated();
                }
            }
        };

        (new AppVideo()).
                fetchAppVideoWithMetadata(videoId, callback);
    }

    // Sets the desired sync controller.
    public void setSyncChannel(StartVideoController inSyncChannel) {
        // Replaces the controller that StreamInfoCallback uses for later starts.
        syncChannel = inSyncChannel;
    }

    /**
     * The current video is nulled before the fetch, so its result cannot refill the current slot
     * and only updates a requested video with the same GUID.
     */
    public void resetCurrentVideo(String videoGuid) {
        synchronized (this) {
            currentVideo = null;
            currentPosition = 0L;
        }

        fetchVideoInfo(videoGuid);
    }

    /**
     * Carries the manager, the caller's callback, fromUI and the requested video across the
     * stream-info and transaction steps.
     */
    private static class StreamInfoCallback implements ICommandCallback<VideoStreamInfo> {

        private final VideoSessionManager manager;
        private final ICommandCallback callback;
        private final boolean fromUI;
        private final AppVideo requestedVideo;

        StreamInfoCallback(VideoSessionManager manager, ICommandCallback cb, boolean fromUI, AppVideo requestedVideo) {

            this.manager = manager;
            this.callback = cb;
            this.fromUI = fromUI;
            this.requestedVideo = requestedVideo;
        }

        @Override
        public void onSuccess(VideoStreamInfo streamInfo) {
            // The fetched stream info itself is not used here; success only starts the sync
            // transaction, whose result goes to VideoStartedCallback.
            manager.syncChannel.startTransaction(new VideoStartedCallback(this), fromUI);
        }

        @Override
        public void onFailure(BelsarioError error) {
            // Failure is logged twice, once to Android's log and once through Logger, and then
            // passed to the caller's callback.
            Log.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default."+requestedVideo);
            Logger.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default."+requestedVideo);
            if (callback != null) {
                callback.onFailure(error);
            }
        }

        private static class VideoStartedCallback implements ICommandCallback<Boolean> {

            private final StreamInfoCallback streamInfoCallback;

            VideoStartedCallback(StreamInfoCallback streamInfoCallback) {
                this.streamInfoCallback = streamInfoCallback;
            }

            @Override
            public void onSuccess(Boolean success) {

                // STARTED is emitted for whatever video is current when the transaction succeeds,
                // which may not be the video that was requested.
                AppVideo currentVideo = streamInfoCallback.manager.getCurrentVideo();
                if (currentVideo != null) {

                    // Send a message to update remote Current State
                    VideoStatusMessage vsm = new VideoStatusMessage();
                    vsm.setGUID(currentVideo.getGuid());
                    vsm.setIsLive(currentVideo.isLive());
                    vsm.setVideoStatus("STARTED");
                    streamInfoCallback.manager.emit(vsm);

                }

                if (streamInfoCallback.callback != null) {
                    streamInfoCallback.callback.onSuccess(success);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {

                // A failed transaction is passed on unchanged; no status message is emitted.
                if (streamInfoCallback.callback != null) {
                    streamInfoCallback.callback.onFailure(error);
                }
            }
        }
    }
}
