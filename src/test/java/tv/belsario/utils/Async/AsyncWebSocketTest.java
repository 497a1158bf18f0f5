/*
 * Tests AsyncWebSocket against a java_websocket server on loopback, checking the exact order and
 * number of listener calls. Recorder turns each call into a string. The echo server replies to a
 * text message and then closes the connection. waitFor runs the main Looper until the expected
 * count is reached and then a little longer, so a duplicate disconnect or error would break the
 * equality checks.
 */
package tv.belsario.utils.Async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class AsyncWebSocketTest {

    /** Records the listener calls, in order. */
    static class Recorder implements AsyncWebSocket.Listener {
        /**
         * Copy-on-write so the test thread can read the list while another thread may be appending
         * to it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * When set, the connect callback sends "hello", which starts the echo-then-close exchange
         * with the server.
         */
        AsyncWebSocket sendOnConnect;

        @Override
        public void onConnect() {
            calls.add("connect");
            if (sendOnConnect != null) {
                sendOnConnect.send("hello");
            }
        }

        @Override
        public void onMessage(String message) {
            calls.add("text:" + message);
        }

        @Override
        public void onMessage(byte[] data) {
            calls.add("bytes:" + data.length);
        }

        @Override
        public void onDisconnect(int code, String reason) {
            calls.add("disconnect:" + code);
        }

        @Override
        public void onError(BelsarioError error) {
            calls.add("error:" + error.getError());
        }
    }

    /** Answers "hello" with "echo:hello", then closes with code 1000. */
    static class EchoServer extends WebSocketServer {
        /**
         * Counted down in onStart so the test waits for the bind before asking getPort for the
         * port chosen from 0.
         */
        final CountDownLatch started = new CountDownLatch(1);

        EchoServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            conn.send("echo:" + message);
            // Closing right after the echo makes the client see a normal close with code 1000
            // after the echoed text.
            conn.close(1000, "bye");
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /**
     * Waits up to 10 s for the given number of calls, idling the main Looper each round so that
     * posted callbacks run.
     */
    private static void waitFor(Recorder recorder, int calls) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (recorder.calls.size() < calls && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A late extra callback would show up here.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsAndReceivesThenReportsTheCloseOnce() throws Exception {
        EchoServer server = new EchoServer();
        server.start();
        try {
            server.started.await(10, TimeUnit.SECONDS);
            Recorder recorder = new Recorder();
            AsyncWebSocket socket = new AsyncWebSocket(
                    URI.create("ws://127.0.0.1:" + server.getPort() + "/"), recorder, null);
            // Set before connect so that the hello is sent from inside the onConnect callback.
            recorder.sendOnConnect = socket;
            socket.connect();
            waitFor(recorder, 3);
            assertEquals(List.of("connect", "text:echo:hello", "disconnect:1000"), recorder.calls);
        } finally {
            // Stops the server with a 1000 ms timeout even when an assertion fails.
            server.stop(1000);
        }
    }

    @Test
    public void failedConnectIsOneErrorAndNoDisconnect() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a port that was free a moment ago and
        // now has no listener, so the connect is refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Recorder recorder = new Recorder();
        new AsyncWebSocket(URI.create("ws://127.0.0.1:" + port + "/"), recorder, null).connect();
        waitFor(recorder, 1);
        // Exactly one error and no disconnect is expected: a connection that never opened reports
        // no close.
        assertEquals(List.of("error:WEB_SOCKET_ERROR"), recorder.calls);
    }
}
