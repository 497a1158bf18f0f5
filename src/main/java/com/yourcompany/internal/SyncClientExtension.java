/*
 * Decorates a BaseSyncClient: outgoing calls go to the wrapped client, and the constructor
 * registers this object as a receiver of it so incoming messages come back through onReceive.
 * Extensions can stack, each wrapping the previous one, with calls passing down the chain and
 * messages travelling up it. Subclasses override the accepts hooks to drop selected video events
 * or incoming messages; a false return discards the call without any callback or error.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Wraps another sync client, forwards every call to it and lets subclasses
 * filter the events passed down to the wrapped client.
 */
public class SyncClientExtension extends BaseSyncClient {

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public BaseSyncClient wrapped;

    /**
     * Recurses through nested extensions and returns the innermost client that is not an
     * extension, or null if that innermost wrapped field is null.
     */
    public BaseSyncClient getBaseClient() {
        if (wrapped instanceof SyncClientExtension)
            return ((SyncClientExtension) wrapped).getBaseClient();
        return wrapped;
    }

    public void logClientChain() {
        // Logs the outermost extension first, then each inner one, and ends with the base client's
        // class.
        Logger.v("BaseSyncClient", String.format("[Sync Extension] %s", getClass().getSimpleName()));
        if (wrapped instanceof SyncClientExtension)
            // noinspection ConstantConditions
            ((SyncClientExtension) wrapped).logClientChain();
        else
            Logger.v("BaseSyncClient", String.format("[Sync Base] %s", wrapped.getClass().getSimpleName()));
    }

    public SyncClientExtension(BaseSyncClient client) {
        // wrapped is set before addReceiver and initialize so that both can use it.
        wrapped = client;
        wrapped.addReceiver(this);
        // Because it is called from the constructor, a subclass override runs before that
        // subclass's field initializers and constructor body, so it can rely only on wrapped.
        initialize();
    }

    public void initialize() {
    }

    @Override
    public void connect(final SyncChannelConfig channelConfig, final String URL, final boolean launched, final IChannelProvider.IChannelStatusCallback channelStatusCB) {
        wrapped.connect(channelConfig, URL, launched, channelStatusCB);
    }

    @Override
    public void disconnect() {
        wrapped.disconnect();
    }

    @Override
    public ConnectionState getConnectionState() {
        return wrapped.getConnectionState();
    }

    /**
     * Outgoing messages are never filtered; only the video event calls below have hooks.
     */
    @Override
    public void sendMessage(SyncMessage msg, ICommandCallback callback) {
        wrapped.sendMessage(msg, callback);
    }

    @Override
    public void processCommand(String jsonStr) {
        wrapped.processCommand(jsonStr);
    }

    /**
     * Each accepts hook returns true by default, which lets its paired call pass unchanged; this
     * one gates onVideoStart.
     */
    public boolean acceptsDurationEvent(AppVideo ev, long playbackMilliseconds) {
        return true;
    }

    @Override
    public void onVideoStart(AppVideo ev, long playbackMilliseconds) {
        if(acceptsDurationEvent(ev, playbackMilliseconds))
            wrapped.onVideoStart(ev, playbackMilliseconds);
    }

    public boolean acceptsOpenEvent(AppVideo ev) {
        return true;
    }

    @Override
    public void playVideo(AppVideo ev) {
        if(acceptsOpenEvent(ev))
            wrapped.playVideo(ev);
    }

    /**
     * Despite its general name, this hook gates only pauseVideo.
     */
    public boolean acceptsEvent(AppVideo ev) {
        return true;
    }

    @Override
    public void pauseVideo(AppVideo ev) {
        if(acceptsEvent(ev))
            wrapped.pauseVideo(ev);
    }

    /**
     * Gates seekVideo and receives the same playback position that is forwarded when the call is
     * accepted.
     */
    public boolean acceptsTimedEvent(AppVideo ev, long playbackMilliseconds) {
        return true;
    }

    @Override
    public void seekVideo(AppVideo ev, long playbackMilliseconds) {
        if(acceptsTimedEvent(ev, playbackMilliseconds))
            wrapped.seekVideo(ev, playbackMilliseconds);
    }

    /**
     * Gates stopVideo; when the call is accepted, the name argument is passed through unchanged.
     */
    public boolean acceptsNamedEvent(AppVideo ev, String name) {
        return true;
    }

    @Override
    public void stopVideo(AppVideo ev, String name) {
        if(acceptsNamedEvent(ev, name))
            wrapped.stopVideo(ev, name);
    }

    @Override
    public boolean isReady() {
        // noinspection ConstantConditions
        return wrapped.isReady();
    }

    /**
     * No hook gates this call: track lists, like sendEvent and sendMessage, always reach the
     * wrapped client.
     */
    @Override
    public void setVideoTracks(AppVideo ev, List<VideoTrackInfo> videoTracks) {
        // noinspection ConstantConditions
        wrapped.setVideoTracks(ev, videoTracks);
    }

    @Override
    public VideoTrackStatus getVideoTrackStatus() {
        return wrapped.getVideoTrackStatus();
    }

    @Override
    public void sendRequest(String status) {
        wrapped.sendRequest(status);
    }

    @Override
    public void exit(String reason) {
        wrapped.exit(reason);
    }

    @Override
    public void sendEvent(@NonNull String eventType, @NonNull JSONObject data) {
        wrapped.sendEvent(eventType, data);
    }

    @Override
    public long getLastSeen() {
        return wrapped.getLastSeen();
    }

    @Override
    public void setLastSeen(Date lastSeen) {
        wrapped.setLastSeen(lastSeen);
    }

    /**
     * Returning false drops an incoming message before the inherited onReceive handling runs.
     */
    public boolean acceptsMessage(SyncMessage syncMessage) {
        return true;
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Calls super rather than wrapped, because messages arrive from wrapped and continue
        // through this instance's own BaseSyncClient handling.
        if(acceptsMessage(syncMessage))
            super.onReceive(syncMessage);
    }

    @Override
    public IChannelProvider.IChannelStatusCallback getStatusCallback() {
        // noinspection ConstantConditions
        return wrapped.getStatusCallback();
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        // noinspection ConstantConditions
        return wrapped.getChannelConfig();
    }

    @Override
    public BaseChannel getChannel() {
        // noinspection ConstantConditions
        return wrapped.getChannel();
    }

    @Override
    public String getChannelName() {
        return wrapped.getChannelName();
    }

    @Override
    public String getTag() {
        return wrapped.getTag();
    }
}
