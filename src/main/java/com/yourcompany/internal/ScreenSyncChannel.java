/*
 * Wraps a sync client so that connection success is reported only after channelState shows a
 * received message. If the transport connects before any message arrives, the report is deferred
 * until onReceive sees one, and connectionNotified keeps it to one report per connection. connect,
 * onVideoStart and disconnect reset both the state and the flag. Readiness and track status are
 * both read from channelState.
 */
package com.yourcompany.internal;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

public class ScreenSyncChannel extends SyncClientExtension {

    public SyncPlayerState channelState;
    public boolean connectionNotified;

    public ScreenSyncChannel(BaseSyncClient baseSyncClient) {
        super(baseSyncClient);
    }

    @Override
    public void initialize() {
        channelState = new SyncPlayerState();
        connectionNotified = false;
        // Registered as a receiver so incoming messages can update it; this must run before
        // connect, which dereferences channelState.
        addReceiver(channelState);
    }

    @Override
    public void connect(final SyncChannelConfig channelConfig, final String filteredIP, final boolean useRTC, final IChannelProvider.IChannelStatusCallback callback) {
        //clear the previous channel state
        channelState.initialize();
        connectionNotified = false;
        wrapped.connect(channelConfig, filteredIP, useRTC, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // If no message has arrived yet, nothing is reported here and success is left to
                // onReceive.
                if (channelState.received) {
                    callback.onConnectionSuccess();
                    connectionNotified = true;
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError belsarioError) {
                callback.onConnectionFailure(belsarioError);
            }

            @Override
            public void onDisconnection(BelsarioError belsarioError) {
                callback.onDisconnection(belsarioError);
            }
        });
    }

    @Override
    public void onVideoStart(AppVideo appVideo, long position) {
        super.onVideoStart(appVideo, position);

        channelState.initialize();
        connectionNotified = false;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        channelState.initialize();
        connectionNotified = false;
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Runs first, so the check below sees any change this message made to channelState.
        super.onReceive(message);

        //we received a message now, notify connection if we haven't done so already
        if (!connectionNotified && channelState.received
                && getStatusCallback() != null) {
            getStatusCallback().onConnectionSuccess();
            connectionNotified = true;
        }
    }

    @Override
    public boolean isReady() {
        return channelState.videoInProgress;
    }

    @Override
    public VideoTrackStatus getVideoTrackStatus() {
        return getChannelState().trackStatus;
    }

    public SyncPlayerState getChannelState() {
        return this.channelState;
    }
}
