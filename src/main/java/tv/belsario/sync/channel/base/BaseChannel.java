package tv.belsario.sync.channel.base;

import org.json.JSONException;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * One sync channel, named by its id. Messages go out as their JSON text through transmit(); text
 * that arrives is read back into messages (SyncMessage.fromJSON) and emitted to the receivers on
 * the main thread. This base has no transport of its own: it cannot open and sends nothing; the
 * transports (PubSubChannel, ...) override open, close and transmit.
 */
public class BaseChannel extends SyncMessageEmitter {

    public static final String TAG = "BaseChannel";
    public static final String ERROR_NOT_CONNECTED = "SYNC_CHANNEL_NOT_CONNECTED";
    public static final String ERROR_DISCONNECTED = "SYNC_CHANNEL_DISCONNECTED";

    public final String channelId;
    public IChannelProvider.IChannelStatusCallback statusCallback;

    public BaseChannel(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelID() {
        return channelId;
    }

    /** Opens the channel and reports the outcome to the callback, which also hears of a later loss. */
    public void open(IChannelProvider.IChannelStatusCallback callback) {
        statusCallback = callback;
        reportFailure(BelsarioError.newError(ERROR_NOT_CONNECTED, "Channel " + channelId + " has no transport"));
    }

    /** Closes the channel; the status callback hears nothing more from it. */
    public void close() {
        statusCallback = null;
    }

    public boolean isOpen() {
        return false;
    }

    /**
     * Sends the message. The callback (may be null) gets true once the text is handed to the
     * transport, or a failure when the channel is not open.
     */
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        String text = message.toJSON().toString();
        boolean sent = isOpen() && transmit(text);
        Logger.v(TAG, String.format("[SEND %s] %s %s", channelId, sent ? "ok" : "failed", text));
        if (callback != null) {
            if (sent) {
                callback.onSuccess(true);
            } else {
                callback.onFailure(BelsarioError.newError(ERROR_NOT_CONNECTED, "Channel " + channelId + " is not open"));
            }
        }
    }

    /** Puts the text on the wire; false when it could not be sent. */
    public boolean transmit(String text) {
        return false;
    }

    /** Called by the transport (any thread) with each text that arrives on the channel. */
    public void deliver(final String text) {
        final SyncMessage message;
        try {
            message = SyncMessage.fromJSON(text);
        } catch (JSONException e) {
            Logger.w(TAG, "Dropping unreadable message on " + channelId + ": " + text);
            return;
        }
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                emit(message);
            }
        });
    }

    public void reportSuccess() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (statusCallback != null) statusCallback.onConnectionSuccess();
            }
        });
    }

    public void reportFailure(final BelsarioError error) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (statusCallback != null) statusCallback.onConnectionFailure(error);
            }
        });
    }

    public void reportDisconnection(final BelsarioError error) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (statusCallback != null) statusCallback.onDisconnection(error);
            }
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + channelId + "]";
    }
}
