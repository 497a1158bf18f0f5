/*
 * Tests TimedSyncClient's rule that a connection only counts after the other side answers hello.
 * The first test plays the TV with a PubSubChannel on tv1 that answers hello requests, then ends
 * the session with an olleh. The second uses tv2, where nothing answers, and advances the main
 * looper's clock past the timeout. Status records the callbacks as strings in arrival order, so
 * the tests can assert the exact sequence.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.pubsub.PubSubChannel;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.utils.BelsarioError;

/** The hello/timeout rule: connected only once the TV app answers hello, olleh ends it. */
@RunWith(RobolectricTestRunner.class)
public class TimedSyncClientTest {

    SyncRelayServer relay;

    @Before
    public void startRelay() throws Exception {
        relay = new SyncRelayServer(0).startAndWait();
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
    }

    @After
    public void stopRelay() throws Exception {
        SyncChannelConfigFactory.setRelayUrl(null);
        relay.stop(100);
    }

    /**
     * Up to 500 polls 10 ms apart, with the main looper idled each time; asserts the condition
     * once more at the end.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static class Status implements IChannelProvider.IChannelStatusCallback {
        final List<String> events = new ArrayList<>();

        public void onConnectionSuccess() { events.add("success"); }

        public void onConnectionFailure(BelsarioError e) { events.add("failure"); }

        /**
         * The error's code is appended so an olleh ending can be told apart from other
         * disconnections.
         */
        public void onDisconnection(BelsarioError e) { events.add("disconnection " + e.getError()); }
    }

    @Test
    public void connectedAfterHelloAnswerAndEndedByOlleh() throws Exception {
        final PubSubChannel tv = new PubSubChannel(relay.getUrl(), "tv1");
        tv.addReceiver(m -> {
            // Only a hello of type req gets a rsp hello back; every other message is ignored.
            if (m instanceof HelloMessage && "req".equals(m.getType())) tv.send(new HelloMessage("rsp"), null);
        });
        Status tvStatus = new Status();
        tv.open(tvStatus);
        waitFor(() -> tvStatus.events.contains("success"));

        TimedSyncClient client = new TimedSyncClient(new DefaultSyncClient());
        Status status = new Status();
        client.connect(SyncChannelConfigFactory.createPubnubChannelConfig("device_id"), "tv1", true, status);
        // Right after connect the client is still CONNECTING, because no hello answer has arrived
        // yet.
        assertEquals(BaseSyncClient.ConnectionState.CONNECTING, client.getConnectionState());
        waitFor(() -> status.events.contains("success"));
        assertEquals(BaseSyncClient.ConnectionState.CONNECTED, client.getConnectionState());

        tv.send(new OllehMessage(), null);
        // Two events are expected: the earlier success, then the disconnection caused by the
        // olleh.
        waitFor(() -> status.events.size() == 2);
        assertEquals("disconnection SCREEN_EXIT_WITH_OLLEH", status.events.get(1));
        assertEquals(BaseSyncClient.ConnectionState.NOT_CONNECTED, client.getConnectionState());
        tv.close();
    }

    @Test
    public void silentTvFailsAfterThePublicTimeout() throws Exception {
        TimedSyncClient client = new TimedSyncClient(new DefaultSyncClient());
        Status status = new Status();
        client.connect(SyncChannelConfigFactory.createPubnubChannelConfig("device_id"), "tv2", true, status);
        // the first hello is out (asked once the channel is open) before the clock moves
        waitFor(() -> relay.published("tv2").size() == 1);

        // 5.5 s of main-looper time without any answer still produces no event, so the timeout is
        // longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertTrue(status.events.isEmpty());
        waitFor(() -> relay.published("tv2").size() >= 2); // hello asked again while waiting

        // Another 0.6 s, 6.1 s in total, crosses the timeout. The result must be exactly one
        // failure, the state back at NOT_CONNECTED, and no HelloCheckCommand left among the
        // receivers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of("failure"), status.events);
        assertEquals(BaseSyncClient.ConnectionState.NOT_CONNECTED, client.getConnectionState());
        assertTrue(client.receivers.stream().noneMatch(r -> r instanceof HelloCheckCommand));
        client.disconnect();
    }
}
