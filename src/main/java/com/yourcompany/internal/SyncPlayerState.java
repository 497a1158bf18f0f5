/*
 * Holds the latest state of a remote player as public fields, rebuilt from each sync message it
 * receives. onReceive is the entry point. Each HelloMessage or VideoStatusMessage first wipes
 * everything through clearState and then copies in the parts that message carries, so no field
 * survives from an earlier message. The update helpers read the message through its interfaces and
 * clamp duration, position and volume into usable ranges. received records that any message has
 * arrived and is reset only by initialize.
 */
package com.yourcompany.internal;

import java.util.Arrays;
import java.util.List;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.ISyncAdStatus;
import tv.belsario.sync.message.ISyncVideoHello;
import tv.belsario.sync.message.ISyncVideoInfo;
import tv.belsario.sync.message.ISyncVideoStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncPlayerState implements SyncMessageEmitter.SyncMessageReceiver {

    public static final String TAG = "SyncMessageState";

    // Hello message
    public String senderType;
    public String senderId;
    public boolean videoInProgress;

    // Video info
    public boolean live;
    public String title;
    public String imageUrl;
    public String videoDescription;

    // Video status
    public String guid;
    public String sessionId;
    public String videoStatus;
    public long videoDuration;
    public long videoPosition;
    public long volumeLevel;
    public VideoTrackStatus trackStatus;
    public boolean canPlayPause;
    public boolean canSeekForward;
    public boolean canSeekBackward;
    public boolean canShowCaptions;
    public boolean canAdjustVolume;

    // Ad info
    public boolean hasAd;
    public String adId;
    public String adStatus;
    public long adDuration;
    public long adPosition;
    public long adQuartile;

    /**
     * Set by any message, even an unhandled one, and never cleared by clearState.
     */
    public boolean received;

    public SyncPlayerState() {
        initialize();
    }

    public void initialize() {
        received = false;
        clearState();
    }

    public void clearState() {
        senderType = null;
        senderId = null;
        videoInProgress = false;

        live = false;
        guid = null;
        imageUrl = null;
        title = null;
        videoDescription = null;
        sessionId = null;

        videoStatus = "UNKNOWN";

        // These defaults stay until a status message arrives; after updateVideoStatus, duration
        // and position are never below 0, so -1 shows that no status has been applied.
        videoDuration = -1;
        videoPosition = -1;
        volumeLevel = 0;

        trackStatus = new VideoTrackStatus();

        canPlayPause = false;
        canSeekForward = false;
        canSeekBackward = false;
        canShowCaptions = false;
        canAdjustVolume = false;

        // The same values that updateAdStatus writes when a message reports no ad.
        hasAd = false;
        adId = "?";
        adStatus = "UNKNOWN";
        adDuration = -1;
        adPosition = -1;
        adQuartile = -1;
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        received = true;

        if (syncMessage instanceof HelloMessage) {
            // Cleared first, so a hello without a video leaves the video and ad fields at their
            // defaults.
            clearState();

            HelloMessage message = (HelloMessage) syncMessage;
            updateFromHello(message);

            // The video parts are read only when the hello reports a video in progress;
            // updateVideoStatus may then set videoInProgress back to false for a terminal status.
            if (videoInProgress) {
                updateLive(message);
                updateVideoInfo(message);
                updateVideoStatus(message);
            }
        } else if (syncMessage instanceof VideoStatusMessage) {
            // This wipe also nulls senderType and senderId, which only a hello sets, so they are
            // empty after every status message.
            clearState();

            VideoStatusMessage message = (VideoStatusMessage) syncMessage;
            updateLive(message);
            updateVideoInfo(message);
            updateVideoStatus(message);
            updateAdStatus(message);
        } else {
            // Other message types leave the state as it was, apart from received.
            Logger.w(TAG,"Unhandled sync message: " + syncMessage.toString());
        }

        Logger.v(TAG,toString());
    }
    @Override
    public String toString() {
        // Only videoInProgress is included in the dump.
        StringBuilder sb = new StringBuilder();

        sb.append("\n===========================\n");
        sb.append("Sync Player State\n");
        sb.append("----------------------------\n");
        sb.append(String.format("VIP : %s\n",videoInProgress));
        sb.append("\n===========================\n");

        return sb.toString();
    }

    // ==================================================================================
    // Helpers
    // ==================================================================================

    public final void updateFromHello(ISyncVideoHello helloMessage) {

        senderType = helloMessage.getSenderType();
        senderId = helloMessage.getSenderID();
        videoInProgress = helloMessage.isVideoInProgress();
    }

    public final void updateLive(ISyncVideoInfo videoInfo) {
        this.live = videoInfo.isLive();
    }

    public final void updateVideoInfo(ISyncVideoInfo videoInfo) {
        this.title = videoInfo.getTitle();
        this.imageUrl = videoInfo.getImageURL();
        this.videoDescription = videoInfo.getVideoDescription();
    }

    public final void updateVideoStatus(ISyncVideoStatus videoStatus) {

        // The video is no longer in progress once its status is a terminal one
        List<String> clickToCastFinishedList = Arrays.asList(
                "FAILED",
                "INTERRUPTED",
                "STOPPED_ON_DISCONNECT",
                "FINISHED");
        // A null status is not in the list, so it counts as in progress, as does any status string
        // not listed.
        this.videoInProgress = !clickToCastFinishedList.contains(videoStatus.getVideoStatus());


        this.guid = videoStatus.getGUID();
        this.videoStatus = videoStatus.getVideoStatus();

        // Duration is clamped first because the position check below compares against the clamped
        // value.
        this.videoDuration = (videoStatus.getVideoDuration() < 0) ? 0 : videoStatus.getVideoDuration();

        // Set to 0 if less than 0
        // Set to duration if greater than duration (cannot exceed total duration)
        // Otherwise set to the real position
        if (videoStatus.getVideoPosition() < 0) {
            // Example: position 150 with duration 120 becomes 120, position -4 becomes 0, and with
            // a negative duration both end at 0.
            this.videoPosition = 0;
        } else if (videoStatus.getVideoPosition() > this.videoDuration) {
            this.videoPosition = this.videoDuration;
        } else {
            this.videoPosition = videoStatus.getVideoPosition();
        }

        // Volume is kept within 0 to 100; for example, 130 becomes 100 and -5 becomes 0.
        if (videoStatus.getVolumeLevel() < 0) {
            volumeLevel = 0;
        } else if (videoStatus.getVolumeLevel() > 100) {
            volumeLevel = 100;
        } else {
            volumeLevel = videoStatus.getVolumeLevel();
        }

        trackStatus = TextTrackStatusConverter.toVideoTrackStatus(videoStatus.getClosedCaptions());

        this.canPlayPause = videoStatus.mayPlayPause();
        this.canSeekForward = videoStatus.maySeekForward();
        this.canSeekBackward = videoStatus.maySeekBackward();
        this.canShowCaptions = videoStatus.mayShowCaptions();
        this.canAdjustVolume = videoStatus.mayAdjustVolume();
    }

    public final void updateAdStatus(ISyncAdStatus adStatus) {

        this.hasAd = adStatus.hasAd();
        // Ad values are copied as sent, without the clamping applied to the video values, so they
        // can be negative.
        if (hasAd) {
            this.adId = adStatus.getAdID();
            this.adStatus = adStatus.getAdStatus();
            this.adDuration = adStatus.getAdDuration();
            this.adPosition = adStatus.getAdPosition();
            this.adQuartile = adStatus.getAdQuartile();
        } else {
            this.adId = "?";
            this.adStatus = "UNKNOWN";
            this.adDuration = -1;
            this.adPosition = -1;
            this.adQuartile = -1;
        }
    }

    // Updates the video status only when it differs from the current one
    public final void setVideoStatus(String status) {
        // An identical reference or equal text leaves the field alone, while any different value
        // is stored, including null replacing a string.
        if (this.videoStatus != status
                && (status == null || !status.equals(this.videoStatus))) {
            this.videoStatus = status;
        }
    }
}
