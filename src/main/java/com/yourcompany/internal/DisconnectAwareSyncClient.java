/*
 * Keeps one live channel per client: each connect closes the previous channel before it opens a
 * new one. Status events are accepted only from the channel that is current at that moment.
 * connectionState moves through CONNECTING, CONNECTED and NOT_CONNECTED as those events arrive.
 * Every received message stamps the last-seen time before the base class handles it.
 */
package com.yourcompany.internal;

import java.util.Date;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * A sync client over a channel of its own: connect opens the channel the config selects (named by
 * the alias, or by the config's channel id when the alias is empty), messages arriving on it are
 * re-emitted, and the channel's loss is reported to the status callback as a disconnection.
 */
public abstract class DisconnectAwareSyncClient extends BaseSyncClient implements DisconnectingSyncClient {

    /**
     * The channel in use, or null once closed. The open callbacks compare against it to drop
     * events from a channel that has since been replaced.
     */
    public BaseChannel channel;

    @Override
    public void connect(SyncChannelConfig config, String alias, boolean allowSyncErrorMessages, final IChannelProvider.IChannelStatusCallback callback) {
        // The base connect always runs. With a null config nothing else happens, and any channel
        // already open stays as it was.
        super.connect(config, alias, allowSyncErrorMessages, callback);
        if (config == null) {
            return;
        }
        // The old channel is closed first, so it stops delivering messages to this client and its
        // late events fail the channel != opened check.
        closeChannel();
        statusCallback = callback;
        connectionState = ConnectionState.CONNECTING;
        final BaseChannel opened = SyncChannelConfigFactory.createChannel(config, alias);
        // The field is set before open, so events fired during open itself already pass the check.
        channel = opened;
        opened.addReceiver(this);
        opened.open(new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // An event from a replaced or closed channel is ignored. It changes neither the
                // state nor the callback.
                if (channel != opened) return;
                connectionState = ConnectionState.CONNECTED;
                if (callback != null) callback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError belsarioError) {
                if (channel != opened) return;
                connectionState = ConnectionState.NOT_CONNECTED;
                // The channel's error is re-wrapped under this client's own code, and only its
                // message is kept.
                if (callback != null) callback.onConnectionFailure(BelsarioError.newError(ERROR_CONNECTION_FAILURE, belsarioError.getMessage()));
            }

            @Override
            public void onDisconnection(BelsarioError belsarioError) {
                if (channel != opened) return;
                connectionState = ConnectionState.NOT_CONNECTED;
                if (callback != null) callback.onDisconnection(BelsarioError.newError(ERROR_APP_DISCONNECTED, belsarioError.getMessage()));
            }
        });
    }

    @Override
    public void disconnect() {
        super.disconnect();
        closeChannel();
        // No callback is invoked here. The channel field is already null, so the old channel's
        // onDisconnection is dropped as stale.
        connectionState = ConnectionState.NOT_CONNECTED;
    }

    public final void closeChannel() {
        BaseChannel old = channel;
        // The field is cleared before close, so any event that close itself triggers is treated as
        // stale.
        channel = null;
        if (old != null) {
            old.removeReceiver(this);
            old.close();
        }
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Each message refreshes the last-seen time before the base class processes it.
        setLastSeen(new Date());
        super.onReceive(message);
    }

    @Override
    public BaseChannel getChannel() {
        return channel;
    }

    /** Sends on the channel; without one the callback (may be null) gets a failure. */
    public final void sendOnChannel(SyncMessage message, tv.belsario.utils.ICommandCallback<Boolean> callback) {
        // The field is read once into a local, so the null check and the send use the same channel
        // even if closeChannel runs in between.
        BaseChannel current = channel;
        if (current == null) {
            Logger.w(tag, "No channel to send " + message);
            if (callback != null) {
                callback.onFailure(BelsarioError.newError(BaseChannel.ERROR_NOT_CONNECTED, "Not connected"));
            }
            return;
        }
        current.send(message, callback);
    }
}
