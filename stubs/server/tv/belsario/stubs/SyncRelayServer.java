// Stands in for the cloud pub/sub service the sync channel runs on: a websocket relay on loopback.
package tv.belsario.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A member joins channel X by opening ws://127.0.0.1:{port}/X; each text frame it sends is passed
 * to every other member of X. Every frame is also kept (see published) so tests can read what went
 * over a channel. Start with start() and use getUrl() once started.
 */
public class SyncRelayServer extends WebSocketServer {

    public final CountDownLatch started = new CountDownLatch(1);
    public final Map<String, List<WebSocket>> members = new ConcurrentHashMap<>();
    public final Map<String, List<String>> published = new ConcurrentHashMap<>();

    /** Port 0 takes a free port. */
    public SyncRelayServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    public static String channelOf(WebSocket conn) {
        String path = conn.getResourceDescriptor();
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public List<String> published(String channel) {
        return published.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<>());
    }

    public int memberCount(String channel) {
        List<WebSocket> list = members.get(channel);
        return list == null ? 0 : list.size();
    }

    /** Sends text from the relay itself to every member of the channel. */
    public void publish(String channel, String text) {
        published(channel).add(text);
        for (WebSocket member : members.getOrDefault(channel, List.of())) {
            sendTo(member, text);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        members.computeIfAbsent(channelOf(conn), k -> new CopyOnWriteArrayList<>()).add(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        List<WebSocket> list = members.get(channelOf(conn));
        if (list != null) {
            list.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String channel = channelOf(conn);
        published(channel).add(message);
        for (WebSocket member : members.getOrDefault(channel, List.of())) {
            if (member != conn) {
                sendTo(member, message);
            }
        }
    }

    /** A member already closing misses the text; the others still get it. */
    static void sendTo(WebSocket member, String text) {
        try {
            member.send(text);
        } catch (WebsocketNotConnectedException e) {
            // it is leaving: the text goes on to the next member
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("SyncRelayServer: " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** Starts the relay and waits until it listens. */
    public SyncRelayServer startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("relay did not start");
        }
        return this;
    }
}
