/*
 * Converts a sync-message text track status into a session VideoTrackStatus by mapping the current
 * track and each available track through toVideoTrackInfo.
 */
package com.yourcompany.internal;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.utils.Logger;

public class TextTrackStatusConverter {

    public static final String TAG = "SyncTextTrackStatusHelper";

    public static VideoTrackStatus toVideoTrackStatus(SyncTextTrackStatus syncTextTrackStatus) {
        VideoTrackStatus videoTrackStatus = new VideoTrackStatus();

        // A null input yields an empty VideoTrackStatus with no current or available tracks set,
        // rather than null.
        if (syncTextTrackStatus == null) {
            Logger.w(TAG, "Warning: Trying to create VideoTrackStatus with a null SyncTextTrackStatus!");
            return videoTrackStatus;
        }

        SyncTextTrack currentTextTrack = syncTextTrackStatus.getCurrentTextTrack();
        // The current track is optional; when it is absent, setCurrentTrack is never called.
        if (currentTextTrack != null) {
            VideoTrackInfo currentVideoTrackInfo = toVideoTrackInfo(currentTextTrack);
            videoTrackStatus.setCurrentTrack(currentVideoTrackInfo);
        }

        // Keeps the source order. getAvailableTracks must not return null, or the loop throws.
        List<VideoTrackInfo> availableTracks = new ArrayList<VideoTrackInfo>();
        for (SyncTextTrack track : syncTextTrackStatus.getAvailableTracks()) {
            VideoTrackInfo info = toVideoTrackInfo(track);
            availableTracks.add(info);
        }
        videoTrackStatus.setAvailableTracks(availableTracks);

        return videoTrackStatus;
    }

    /**
     * Converts a {@link SyncTextTrack} instance to a {@link VideoTrackInfo} instance.
     */
    public static VideoTrackInfo toVideoTrackInfo(SyncTextTrack syncTextTrack) {

        // Only the track id and language code are copied; the second builder argument is always 0.
        VideoTrackInfo videoTrackInfo = new VideoTrackInfo.Builder(syncTextTrack.getTrackId(), 0)
                .setLanguage(syncTextTrack.getLanguageCode())
                .build();

        return videoTrackInfo;
    }
}
