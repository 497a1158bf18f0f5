/*
 * Abstract base for a sync channel client. It receives SyncMessages and re-emits them through the
 * inherited emitter. It also offers the command methods that subclasses override: start, stop,
 * play, pause, seek, tracks, exit, request and event. Here each command method only logs, isReady
 * returns false and getVideoTrackStatus returns a new default status, so any effect beyond logging
 * has to come from a subclass. connect checks and stores the channel config and alias, which
 * getChannelConfig, getTag and logState read later. Subclasses must supply getChannel, whose
 * channel ID getChannelName reports.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

public abstract class BaseSyncClient extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver, IChannelProvider {

    public static final String REASON_STOP_BY_USER = "stop_by_user";
    public static final String REASON_STOP_IMPLICIT = "stop_implicit";

    /**
     * Source-retained marker annotations with no members: they mark which strings a parameter
     * expects and are dropped after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelTypeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StopReasonDef {
    }

    /**
     * Error codes and disconnect reasons kept for subclasses; nothing in this class reads them.
     */
    public static final String ERROR_CONNECTION_FAILURE = "SCREEN_APP_CONNECTION_FAILURE";
    public static final String ERROR_APP_UNLAUNCHED = "SCREEN_APP_UNLAUNCHED";
    public static final String ERROR_APP_DISCONNECTED = "SCREEN_APP_DISCONNECTED";
    public static final String REASON_USER_DISCONNECT = "USER_INVOKED_DISCONNECT";
    public static final String REASON_WIFI_CHANGED = "WIFI_CHANGED";
    public static final String REASON_UNKNOWN = "UNKNOWN_REASON";

    public final String tag = "BaseSyncClient";

    /**
     * Set by connect from dialServerAlias. getTag returns this value rather than the tag field,
     * and logState prints it in a 20-character column.
     */
    public String alias = "";
    public SyncChannelConfig channelConfig = null;
    /**
     * Starts as NOT_CONNECTED. Nothing in this class changes it; getConnectionState() only reports it.
     */
    public ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    /**
     * Returned by getStatusCallback but never assigned in this class; connect reports a failure to
     * its own callback argument instead.
     */
    public IChannelProvider.IChannelStatusCallback statusCallback = null;

    /**
     * Null until setLastSeen is called, and while it is null getLastSeen returns -1.
     */
    public Date lastSeen = null;

    public enum ConnectionState {
        CONNECTING, CONNECTED, NOT_CONNECTED
    }

    /**
     * When aChannelConfig is null, it reports a GENERIC_ERROR to aStatusCallback if one was given
     * and returns, leaving any earlier alias and config in place. Otherwise it only records the
     * alias and config; connectionState stays as it was.
     */
    public void connect(SyncChannelConfig aChannelConfig, String dialServerAlias, boolean allowSyncErrorMessages, IChannelProvider.IChannelStatusCallback aStatusCallback) {
        Logger.d(tag, String.format("Connect to channel = %s alias = %s", aChannelConfig, dialServerAlias));

        if (aChannelConfig == null) {
            if (aStatusCallback != null) {
                aStatusCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Got null channel"));
            }
            return;
        }

        this.alias = dialServerAlias;
        this.channelConfig = aChannelConfig;
    }

    public void disconnect() {
        // Only logs: the alias, config and connection state all keep their values.
        Logger.d(tag, "DISCONNECT called");
    }

    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

    //
    // Message Emitters
    //

    public void sendMessage(SyncMessage message, ICommandCallback callback) {
        Logger.d(tag, String.format("SEND called %s", message));
    }

    public void processCommand(String appIdentifier) {
        Logger.d(tag, String.format("LAUNCH_APPLET called %s", appIdentifier));
    }

    public void onVideoStart(AppVideo aAppVideo, long playPositionSec) {
        Logger.d(tag, String.format("START called %s at position %d", aAppVideo, playPositionSec));
    }

    public void stopVideo(AppVideo appVideo, @StopReasonDef String reason) {
        Logger.d(tag, String.format("STOP called %s with reason %s", appVideo, reason));
    }

    public void playVideo(AppVideo aAppVideo) {
        Logger.d(tag, String.format("START called %s", aAppVideo));
    }

    public void pauseVideo(AppVideo appVideo) {
        Logger.d(tag, String.format("PAUSE called %s", appVideo));
    }

    public void seekVideo(AppVideo appVideo, long seekToSecs) {
        Logger.d(tag, String.format("SEEK called %s to position %d", appVideo, seekToSecs));
    }

    public boolean isReady() {
        // Always false here, so a client counts as ready only if a subclass overrides this.
        return false;
    }

    public void setVideoTracks(AppVideo appVideo, List<VideoTrackInfo> tracksInfo) {
        Logger.d(tag, "SET ACTIVE TRACKS called");
    }

    public VideoTrackStatus getVideoTrackStatus() {
        // Returns a new default status on every call, never null, and logs at verbose level rather
        // than debug.
        Logger.v(tag, "GET TRACK STATUS called");
        return new VideoTrackStatus();
    }

    public void exit(String reason) {
        Logger.d(tag, "EXIT called - reason: " + reason);
    }

    public void sendRequest(String session_id) {
        Logger.d(tag, "HELLO called");
    }

    public void sendEvent(@NonNull String event, @NonNull JSONObject data) { Logger.d(tag, "SEND EVENT called with name="+event+" and data="+data); }

    //
    // Message Receivers
    //
    public void setLastSeen(Date dateLastSeen) {
        this.lastSeen = dateLastSeen;
    }

    /**
     * Returns the milliseconds since the last setLastSeen(Date), or -1 if none was recorded. For example,
     * last seen 1500 ms ago gives 1500.
     */
    public long getLastSeen() {
        if (this.lastSeen != null) {
            final Date now = new Date();
            // Uses wall-clock time from Date, so changing the device clock after setLastSeen can
            // make the difference jump or turn negative.
            final long timeDiff = now.getTime() - this.lastSeen.getTime();
            return timeDiff;
        }
        return -1;
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Entry point for messages from the channel: each one is logged at verbose level and then
        // passed to the inherited emit.
        logEmit(message);
        emit(message);
    }

    //
    // Misc methods
    //

    public IChannelProvider.IChannelStatusCallback getStatusCallback() {
        return this.statusCallback;
    }

    public SyncChannelConfig getChannelConfig() {
        return this.channelConfig;
    }

    public String getTag() {
        // Returns the alias given to connect, not the constant tag field used for logging; it
        // stays empty until a connect with a non-null config.
        return this.alias;
    }

    @Nullable
    public abstract BaseChannel getChannel();

    public String getChannelName() {
        // Returns an empty string when the subclass has no channel yet.
        final BaseChannel channel = getChannel();
        if (channel != null) {
            return channel.getChannelID();
        }
        return "";
    }


    public void logState() {
        // Writes one fixed-width row per client, for class name, alias, channel ID and state, with
        // each value passed to StringUtils.subString at its column width. For example, %-20s pads
        // a 5-character alias with 15 spaces so that rows from different clients line up.
        String line = String.format("%-32s %-20s %-32s %-16s",
                StringUtils.subString(this.getClass().getSimpleName(), 32),
                StringUtils.subString(this.alias, 20),
                StringUtils.subString(this.channelConfig != null ? this.channelConfig.getChannelId() : "", 32),
                StringUtils.subString(getConnectionState().toString(), 16)
        );

        Logger.d(tag, line);
    }

    /**
     * Final, so subclasses keep the same verbose log line for every message that onReceive emits.
     */
    public final void logEmit(SyncMessage message) {
        Logger.v(tag, String.format("[EMIT] %s", String.format("%-32s %s",
                StringUtils.subString(this.getClass().getSimpleName(), 32),
                message.toString()
        )));
    }

}
