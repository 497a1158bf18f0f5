package tv.belsario.sync.channel.implementations.pubsub;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * A channel on the pub/sub relay: a websocket to {relayUrl}/{channelId}. Every text one member of
 * a channel sends reaches all its other members. The relay's address is a setting (see
 * SyncChannelConfigFactory.getRelayUrl).
 */
public class PubSubChannel extends BaseChannel {

    public static final String TAG = "PubSubChannel";

    public final String relayUrl;
    public WebSocketClient socket;
    public volatile boolean connected;
    /** Set by close(), so that the socket closing then is not reported as a loss. */
    public volatile boolean closing;

    public PubSubChannel(String relayUrl, String channelId) {
        super(channelId);
        this.relayUrl = relayUrl;
    }

    public URI channelUri() {
        String base = relayUrl.endsWith("/") ? relayUrl : relayUrl + "/";
        return URI.create(base + channelId);
    }

    @Override
    public synchronized void open(IChannelProvider.IChannelStatusCallback callback) {
        statusCallback = callback;
        if (socket != null) {
            closing = true;
            socket.close();
        }
        closing = false;
        connected = false;
        final URI uri;
        try {
            uri = channelUri();
        } catch (IllegalArgumentException e) {
            reportFailure(BelsarioError.newError(ERROR_NOT_CONNECTED, "Bad relay address " + relayUrl));
            return;
        }
        Logger.d(TAG, "Opening " + uri);
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                connected = true;
                reportSuccess();
            }

            @Override
            public void onMessage(String message) {
                deliver(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                boolean wasConnected = connected;
                connected = false;
                if (closing || socket != this) {
                    return;
                }
                BelsarioError error = BelsarioError.newError(wasConnected ? ERROR_DISCONNECTED : ERROR_NOT_CONNECTED,
                        "Relay channel " + channelId + " closed: " + code + " " + reason);
                if (wasConnected) {
                    reportDisconnection(error);
                } else {
                    reportFailure(error);
                }
            }

            @Override
            public void onError(Exception ex) {
                Logger.w(TAG, "Relay channel " + channelId + " error: " + ex);
            }
        };
        socket.connect();
    }

    @Override
    public synchronized void close() {
        super.close();
        closing = true;
        connected = false;
        if (socket != null) {
            // The texts sent just before (the "exit" on disconnect) go out first: closing with them
            // still queued drops them when the relay's next text meets the closing socket.
            for (int wait = 0; socket.hasBufferedData() && wait < 100; wait++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            socket.close();
            socket = null;
        }
    }

    @Override
    public boolean isOpen() {
        return connected;
    }

    @Override
    public boolean transmit(String text) {
        WebSocketClient s = socket;
        if (s == null || !s.isOpen()) {
            return false;
        }
        s.send(text);
        return true;
    }
}
