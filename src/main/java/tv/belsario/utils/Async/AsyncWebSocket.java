package tv.belsario.utils.Async;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * A websocket to a TV (ws or wss) over Java-WebSocket. connect() returns at once; the listener
 * hears on the main Looper, as AsyncHttp's handlers do. A socket ends with exactly one
 * onDisconnect or onError: a failed connect or a broken connection is an error, a close is a
 * disconnect.
 */
public class AsyncWebSocket {

    private static final String TAG = "AsyncWebSocket";

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(BelsarioError error);
    }

    private final Listener listener;
    private final Client client;
    private final AtomicBoolean ended = new AtomicBoolean();
    private TrustManager[] trustManagers;

    /**
     * headers: extra HTTP headers for the handshake, or null.
     */
    public AsyncWebSocket(URI uri, Listener listener, Map<String, String> headers) {
        this.listener = listener;
        this.client = new Client(uri, headers);
        this.client.setDaemon(true);
    }

    /**
     * For wss: the trust managers that decide on the TV's certificate (a TV has a self-signed one,
     * issued for no host name, so the host name is then not checked). Set before connect().
     */
    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    public void connect() {
        if (trustManagers != null && "wss".equalsIgnoreCase(client.getURI().getScheme())) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                client.setSocketFactory(sslContext.getSocketFactory());
            } catch (GeneralSecurityException e) {
                end(BelsarioError.newError("WEB_SOCKET_ERROR", "TLS setup failed: " + e.getMessage()), 0, null);
                return;
            }
        }
        client.connect();
    }

    /**
     * Sends a text frame. A socket that is not (or no longer) open drops it; its end is reported
     * to the listener.
     */
    public void send(String message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            Logger.w(TAG, "Not connected, message dropped: " + message);
        }
    }

    private void end(final BelsarioError error, final int code, final String reason) {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onDisconnect(code, reason);
                }
            }
        });
    }

    private class Client extends WebSocketClient {

        Client(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
            // With the caller's trust managers they alone judge the certificate.
            if (trustManagers == null) {
                super.onSetSSLParameters(sslParameters);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onConnect();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(data);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            end(null, code, reason);
        }

        @Override
        public void onError(Exception ex) {
            end(BelsarioError.newError("WEB_SOCKET_ERROR", ex.getMessage() != null ? ex.getMessage() : ex.toString()), 0, null);
        }
    }
}
