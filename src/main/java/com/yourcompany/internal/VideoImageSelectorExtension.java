/*
 * Caches each video's image URL by GUID when playback starts. When a VideoStatusMessage arrives
 * for a cached GUID, its image URL is overwritten with the cached one before the message goes to
 * the parent. Messages of other types, and status messages with no cached entry, pass through
 * unchanged.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class VideoImageSelectorExtension  extends SyncClientExtension {
    public final String logTag = "SyncVideoImageSelectorExtension";

    public ImageCache imageSelector;

    public VideoImageSelectorExtension(@NonNull BaseSyncClient channelFactory, @NonNull ImageCache imageSelector) {
        super(channelFactory);
        this.imageSelector = imageSelector;
    }

    /**
     * The parent is notified even for a null event; only the caching is skipped.
     */
    @Override
    public void onVideoStart(AppVideo channelEvent, long currentPostion) {
        super.onVideoStart(channelEvent, currentPostion);
        if (channelEvent == null) {
            Logger.w(logTag, "Video info is null at start");
            return;
        }

        Logger.d(logTag, "Sender onStart Image Url = " + channelEvent.getImageUrl() + " Guid = " +
                channelEvent.getGuid());
        imageSelector.put(channelEvent.getGuid(), channelEvent.getImageUrl());
    }

    @Override
    public void onReceive(SyncMessage message) {
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage videoStatus = (VideoStatusMessage)message;

            String imageUrlFromGuid = imageSelector.get(videoStatus.getGUID());
            Logger.d(logTag, "onReceive Image Url " + videoStatus.getImageURL() + " for Guid = "
                    + videoStatus.getGUID());

            if(imageUrlFromGuid != null) {
                Logger.d(logTag, "Image Url available in cache " + imageUrlFromGuid + " for Guid = "
                        + videoStatus.getGUID());
                videoStatus.setImageURL(imageUrlFromGuid);
                // videoStatus is the same object as message, so the setImageURL call above already
                // changed what super.onReceive gets, and this assignment keeps the same reference.
                message = videoStatus;
            } else {
                Logger.d(logTag, "onReceive Image Url not available in cache");
            }

            Logger.d(logTag, "Image Url used in Player card V3 = " + videoStatus.getImageURL());
        }

        super.onReceive(message);
    }
}
