package com.yourcompany.internal;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;

/**
 * The sync client that drives the TV app over the sync channel. Each command is one request
 * message ({"name": ..., "type": "req", ...}):
 * startVideo {guid, title, imageURL, videoURL, isLive, position}, play {guid}, pause {guid},
 * seek {guid, position}, stop {guid, reason}, setActiveTracks {guid, trackIds}, exit {reason},
 * launchApplet {appId}; hello and events are HelloMessage and SyncMessageEvent. Positions are in
 * milliseconds. The TV app answers with hello, videoStatus and olleh messages.
 */
public class DefaultSyncClient extends DisconnectAwareSyncClient {

    @Override
    @SuppressWarnings("unchecked")
    public void sendMessage(SyncMessage message, ICommandCallback callback) {
        super.sendMessage(message, callback);
        sendOnChannel(message, callback);
    }

    public final SyncMessage request(String name, AppVideo video) {
        SyncMessage message = new SyncMessage(name, SyncMessage.TYPE_REQUEST);
        if (video != null) {
            message.put("guid", video.getGuid());
        }
        return message;
    }

    @Override
    public void processCommand(String appIdentifier) {
        super.processCommand(appIdentifier);
        SyncMessage message = request("launchApplet", null);
        message.put("appId", appIdentifier);
        sendMessage(message, null);
    }

    @Override
    public void onVideoStart(AppVideo video, long positionMs) {
        super.onVideoStart(video, positionMs);
        SyncMessage message = request("startVideo", video);
        if (video != null) {
            message.put("title", video.getTitle());
            message.put("imageURL", video.getImageUrl());
            message.put("isLive", video.isLive());
            if (video.getStreamInfo() != null) {
                message.put("videoURL", video.getStreamInfo().getVideoURL());
            }
        }
        message.put("position", positionMs);
        sendMessage(message, null);
    }

    @Override
    public void stopVideo(AppVideo video, String reason) {
        super.stopVideo(video, reason);
        SyncMessage message = request("stop", video);
        message.put("reason", reason);
        sendMessage(message, null);
    }

    @Override
    public void playVideo(AppVideo video) {
        super.playVideo(video);
        sendMessage(request("play", video), null);
    }

    @Override
    public void pauseVideo(AppVideo video) {
        super.pauseVideo(video);
        sendMessage(request("pause", video), null);
    }

    @Override
    public void seekVideo(AppVideo video, long positionMs) {
        super.seekVideo(video, positionMs);
        SyncMessage message = request("seek", video);
        message.put("position", positionMs);
        sendMessage(message, null);
    }

    /** An empty or null list turns captions off. */
    @Override
    public void setVideoTracks(AppVideo video, List<VideoTrackInfo> tracks) {
        super.setVideoTracks(video, tracks);
        JSONArray ids = new JSONArray();
        if (tracks != null) {
            for (VideoTrackInfo track : tracks) {
                ids.put(track.getId());
            }
        }
        SyncMessage message = request("setActiveTracks", video);
        message.put("trackIds", ids);
        sendMessage(message, null);
    }

    @Override
    public void exit(String reason) {
        super.exit(reason);
        SyncMessage message = request("exit", null);
        message.put("reason", reason);
        sendMessage(message, null);
    }

    /** Sends a hello of the given type ("req" asks the TV app to answer, "rsp" answers it). */
    @Override
    public void sendRequest(String type) {
        super.sendRequest(type);
        HelloMessage hello = new HelloMessage(type);
        hello.setSenderType(HelloMessage.SENDER_TYPE_PHONE);
        sendMessage(hello, null);
    }

    @Override
    public void sendEvent(@NonNull String event, @NonNull JSONObject data) {
        super.sendEvent(event, data);
        sendMessage(new SyncMessageEvent(event, data), null);
    }
}
