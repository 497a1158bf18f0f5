/*
 * Converts between this app's video model and Google Cast types. toMediaInfo builds a Cast
 * MediaInfo from an AppVideo with these parts: the stream type, a MIME type chosen from the screen
 * protocol, title, subtitle and image metadata, and a custom-data JSON holding the guid, cue
 * points and DRM details. It also adds the tracks, each converted by toMediaTrack, which uses
 * getTrackType and getTrackSubtype. toVideoStatusMessage goes the other way. It turns a receiver's
 * MediaStatus into a VideoStatusMessage with guid, URL, live flag, position, duration and a status
 * string.
 */
package com.yourcompany.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class MediaConverter {
    public static final String LOG_TAG = "GCConverter";

    /**
     * Subtypes 0 through 5 pass through unchanged, and any other value becomes -1.
     */
    public static int getTrackSubtype(VideoTrackInfo videoTrackInfo) {
        int subtype = videoTrackInfo.getSubtype();
        if (subtype == 0) {
            return 0;
        }
        if (subtype == 1) {
            return 1;
        }
        if (subtype == 2) {
            return 2;
        }
        if (subtype == 3) {
            return 3;
        }
        if (subtype == 4) {
            return 4;
        }
        if (subtype != 5) {
            return -1;
        }
        return 5;
    }

    /**
     * Types 1 through 3 pass through unchanged, and any other value becomes 0.
     */
    public static int getTrackType(VideoTrackInfo videoTrackInfo) {
        int type = videoTrackInfo.getType();
        if (type == 1) {
            return 1;
        }
        if (type == 2) {
            return 2;
        }
        if (type != 3) {
            return 0;
        }
        return 3;
    }

    public static MediaInfo toMediaInfo(AppVideo appVideo) {
        // The stream type starts at 1 and becomes 2 for live video, matching Cast's buffered and
        // live stream types.
        int i = 1;
        if (appVideo.getMetadata().isLive()) {
            i = 2;
        }
        ScreenType.Protocol screenProtocol = appVideo.getStreamInfo().getScreenProtocol();
        // HLS, Smooth Streaming and DASH each get their own MIME type. Any other protocol, null
        // included, falls back to video/mp4.
        String contentType = ScreenType.Protocol.HLS == screenProtocol ? "application/x-mpegurl" : ScreenType.Protocol.SMOOTH_STREAMING == screenProtocol ? "application/vnd.ms-sstr+xml" : ScreenType.Protocol.DASH == screenProtocol ? "application/dash+xml" : "video/mp4";
        MediaMetadata mediaMetadata = new MediaMetadata(1);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, appVideo.getMetadata().getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, appVideo.getMetadata().getSubtitle());
        // The image is added with width and height 0, so no size is given to the receiver.
        mediaMetadata.addImage(new WebImage(Uri.parse(appVideo.getMetadata().getImageURL()), 0, 0));
        JSONObject jSONObject = new JSONObject();
        // A JSON error here is only logged, so keys put before the failure stay in the custom data
        // and later ones are missing.
        try {
            jSONObject.put("vzbVersion", "6.7.7-ug-rc9");
            jSONObject.put("vzbSenderOS", "android");
            jSONObject.put("guid", appVideo.getGuid());
            jSONObject.put("cuepoints", appVideo.getCuePointsJson());
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("drmType", appVideo.getStreamInfo().getDRM().getValue());
            jSONObject2.put("drmLicenseURL", appVideo.getStreamInfo().getDrmLicenseURL());
            jSONObject2.put("drmCustomData", appVideo.getStreamInfo().getDrmCustomData());
            jSONObject.put("drmInfo", jSONObject2);
            jSONObject.put("customStreamInfo", appVideo.getStreamInfo().getCustomStreamInfo());
            jSONObject.put("customMetadata", appVideo.getMetadata().getCustomMetadata());
        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
        List<MediaTrack> arrayList = new ArrayList<>();
        List<VideoTrackInfo> tracks = appVideo.getStreamInfo().getTracks();
        String str2 = "UNKNOWN";
        if (tracks != null) {
            for (VideoTrackInfo mediaTrack : tracks) {
                try {
                    // A track rejected by the Cast builder with IllegalArgumentException is logged
                    // and dropped, and the other tracks are still sent.
                    arrayList.add(toMediaTrack(mediaTrack));
                } catch (IllegalArgumentException e2) {
                    Logger.w(LOG_TAG, e2.getLocalizedMessage());
                }
            }
        }
        // The content id is the video URL if present, otherwise the guid, otherwise the literal
        // "UNKNOWN". For example, an empty URL with guid "abc" gives content id "abc".
        String url = appVideo.getStreamInfo().getVideoURL();
        if (TextUtils.isEmpty(url)) {
            Logger.w(LOG_TAG, "Using guid as contentID because URL is empty");
            String guid = appVideo.getGuid();
            if (TextUtils.isEmpty(guid)) {
                Logger.w(LOG_TAG, "Using UNKNOWN as content ID because URL and GUID are empty");
            } else {
                str2 = guid;
            }
        } else {
            str2 = url;
        }
        return new MediaInfo.Builder(str2).setStreamType(i).setContentType(contentType).setMetadata(mediaMetadata).setCustomData(jSONObject).setMediaTracks(arrayList).build();
    }

    /**
     * The IllegalArgumentException comes from MediaTrack.Builder; toMediaInfo catches it for each
     * track.
     */
    public static MediaTrack toMediaTrack(VideoTrackInfo videoTrackInfo) throws IllegalArgumentException {
        return new MediaTrack.Builder(videoTrackInfo.getId(), getTrackType(videoTrackInfo)).setContentId(videoTrackInfo.getContentId()).setContentType(videoTrackInfo.getContentType()).setCustomData(videoTrackInfo.getCustomData()).setLanguage(videoTrackInfo.getLanguage()).setName(videoTrackInfo.getName()).setSubtype(getTrackSubtype(videoTrackInfo)).build();
    }

    public static VideoStatusMessage toVideoStatusMessage(MediaStatus mediaStatus) {
        String str = "";
        // A status without media info or content id cannot be described, so the caller gets null.
        if (mediaStatus == null || mediaStatus.getMediaInfo() == null || mediaStatus.getMediaInfo().getContentId() == null) {
            return null;
        }
        VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
        try {
            // Missing custom data leaves the guid empty. A missing "guid" key throws, the stack
            // trace is printed, and the guid also stays empty.
            JSONObject customData = mediaStatus.getMediaInfo().getCustomData();
            if (customData != null) {
                str = customData.getString("guid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        videoStatusMessage.setGUID(str);
        videoStatusMessage.setVideoURL(mediaStatus.getMediaInfo().getContentId());
        // The live flag is only ever set to true; for other stream types it keeps the message's
        // default.
        if (2 == mediaStatus.getMediaInfo().getStreamType()) {
            videoStatusMessage.setIsLive(true);
        }
        videoStatusMessage.setVideoPosition(mediaStatus.getStreamPosition());
        videoStatusMessage.setVideoDuration(mediaStatus.getMediaInfo().getStreamDuration());
        // The player state is mapped to a status: 2 gives PLAYING, 3 PAUSED_BY_USER, 4 BUFFERING,
        // and unlisted states give UNKNOWN. State 1 (idle) is split by idle reason: 1 gives
        // FINISHED, 0 UNKNOWN, and any other reason INTERRUPTED.
        int playerState = mediaStatus.getPlayerState();
        if (playerState != 1) {
            if (playerState != 2) {
                if (playerState != 3) {
                    if (playerState != 4) {
                        videoStatusMessage.setVideoStatus("UNKNOWN");
                    } else {
                        videoStatusMessage.setVideoStatus("BUFFERING");
                    }
                } else {
                    videoStatusMessage.setVideoStatus("PAUSED_BY_USER");
                }
            } else {
                videoStatusMessage.setVideoStatus("PLAYING");
            }
        } else {
            int idleReason = mediaStatus.getIdleReason();
            if (idleReason == 1) {
                videoStatusMessage.setVideoStatus("FINISHED");
            } else if (idleReason == 0) {
                videoStatusMessage.setVideoStatus("UNKNOWN");
            } else {
                videoStatusMessage.setVideoStatus("INTERRUPTED");
            }
        }
        return videoStatusMessage;
    }
}
