package tv.belsario.sync;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.utils.BelsarioError;

/**
 * Something that holds a sync channel (the sync clients do), and the callback through which a
 * channel and the clients above it report connecting, failing and losing the connection.
 */
public interface IChannelProvider {

    /** The channel in use, or null while there is none. */
    BaseChannel getChannel();

    interface IChannelStatusCallback {
        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError belsarioError);

        void onDisconnection(BelsarioError belsarioError);
    }
}
