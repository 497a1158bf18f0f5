/*
 * Builds a GetVideoInfo response and sends it through the sync client. An error takes priority:
 * the message then carries only the receiver GUID and the error. Otherwise the video's fields are
 * copied, along with its metadata and stream info when present. With neither an error nor a video,
 * the message is sent with only its type set.
 */
package com.yourcompany.internal;

import java.util.ArrayList;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 *
 * <pre>
 *
 * Sends GetVideoInfo response messages with the data of a video
 * or with an error
 * </pre>
 */
public class SenderTestVideoInfoClient extends DefaultSyncClient {

    public static final String TAG = "SenderTestSyncClient";

    // ***********************************************************************
    //
    // Public Utility(ies)
    //
    // ***********************************************************************

    public void sendVideoInfo(String receiverGuid, AppVideo appVideo, BelsarioError error) {
        SenderTestGetVideoInfoMessage videoInfoMessage = new SenderTestGetVideoInfoMessage();
        // The message is marked as a response in every branch.
        videoInfoMessage.setType("rsp");

        if (error != null) {
            // The receiver GUID is used only on the error path; the success path sets the video's
            // own GUID instead.
            videoInfoMessage.setGUID(receiverGuid);
            videoInfoMessage.error = error;
        } else if (appVideo != null) {
            videoInfoMessage.setTitle(appVideo.getTitle());
            videoInfoMessage.setGUID(appVideo.getGuid());
            videoInfoMessage.setIsLive(appVideo.isLive());
             videoInfoMessage.setImageURL(appVideo.getImageUrl());

            VideoMetadata videoMetadata = appVideo.getMetadata();
            if (videoMetadata != null) {
                videoInfoMessage.setVideoDescription(videoMetadata.getDescription());
                // Cue points are copied into a new list, so the message holds its own list rather
                // than the metadata's.
                videoInfoMessage.setCuepoints(new ArrayList<>(videoMetadata.getCuePoints()));
                videoInfoMessage.setCustomMetadata(videoMetadata.getCustomMetadata());
            }

            VideoStreamInfo videoStreamInfo = appVideo.getStreamInfo();
            if (videoStreamInfo != null) {
                videoInfoMessage.setVideoURL(videoStreamInfo.getVideoURL());
                // Protocol and DRM type are sent in their getValue() form, not as the enum
                // objects.
                videoInfoMessage.setProtocolType(videoStreamInfo.getScreenProtocol().getValue());
                videoInfoMessage.setDrmType(videoStreamInfo.getDRM().getValue());
                videoInfoMessage.setDrmLicenseURL(videoStreamInfo.getDrmLicenseURL());
                videoInfoMessage.setDrmCustomData(videoStreamInfo.getDrmCustomData());
                videoInfoMessage.setCustomStreamInfo(videoStreamInfo.getCustomStreamInfo());
            }
        }
        sendMessage(videoInfoMessage, null);
        Logger.d(TAG, String.format("[%s] Sent GetVideoInfo message %s", this.getClass().getSimpleName(), videoInfoMessage));
    }
}
