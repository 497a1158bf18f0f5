// Stands in for the cloud pub/sub service the sync channel runs on: a websocket relay on loopback.
package tv.belsario.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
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
        setWebSocketFactory(new DefaultWebSocketServerFactory() {
            @Override
            public WebSocketImpl createWebSocket(WebSocketAdapter adapter, List<Draft> drafts) {
                return new Member(adapter, drafts);
            }
        });
    }

    /**
     * A member's connection whose end of stream is handled after the texts read before it. The
     * library's server closes a connection as soon as its stream ends, and its worker then drops
     * the texts it had not yet decoded: the phone's last text before it closes (the "exit" on
     * disconnect) would be lost.
     */
    class Member extends WebSocketImpl {
        private boolean ended;

        Member(WebSocketAdapter adapter, List<Draft> drafts) {
            super(adapter, drafts);
        }

        /** Called by the server's selector at the end of stream: an empty buffer queued behind the others marks it. */
        @Override
        public void eot() {
            if (ended) {
                return;
            }
            ended = true;
            ByteBuffer end = createBuffer();
            end.limit(0);
            try {
                inQueue.put(end);
                queue(this);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                super.eot();
            }
        }

        @Override
        public void decode(ByteBuffer buffer) {
            if (buffer.hasRemaining()) {
                super.decode(buffer);
            } else {
                super.eot();
            }
        }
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
