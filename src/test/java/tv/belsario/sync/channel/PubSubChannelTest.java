/*
 * Runs PubSubChannel against a local SyncRelayServer and checks that messages pass both ways and
 * that connection outcomes reach the status callback. Each test gets a fresh relay, which teardown
 * stops again. waitFor polls a condition while idling the main looper, and Status records each
 * callback as a word, in the order they arrive.
 */
package tv.belsario.sync.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.implementations.pubsub.PubSubChannel;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class PubSubChannelTest {

    SyncRelayServer relay;

    @Before
    public void startRelay() throws Exception {
        relay = new SyncRelayServer(0).startAndWait();
    }

    @After
    public void stopRelay() throws Exception {
        relay.stop(100);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about 5 seconds), and the final assert fails the
        // test if the condition never held.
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

        public void onDisconnection(BelsarioError e) { events.add("disconnection"); }
    }

    @Test
    public void messagesCrossTheRelayAndALostRelayIsReported() throws Exception {
        PubSubChannel phone = new PubSubChannel(relay.getUrl(), "room1");
        Status phoneStatus = new Status();
        List<SyncMessage> received = new ArrayList<>();
        phone.addReceiver(received::add);
        phone.open(phoneStatus);
        // The test waits for the relay to count one member in room1 as well as for success, so the
        // channel has joined the room before the relay publishes to it.
        waitFor(() -> phoneStatus.events.contains("success") && relay.memberCount("room1") == 1);

        relay.publish("room1", new OllehMessage().toJSON().toString());
        waitFor(() -> !received.isEmpty());
        assertEquals(OllehMessage.class, received.get(0).getClass());

        phone.send(new OllehMessage(), null);
        // The relay's published list holds both its own earlier publish and the phone's message,
        // which gives two.
        waitFor(() -> relay.published("room1").size() == 2);

        relay.stop(100);
        waitFor(() -> phoneStatus.events.contains("disconnection"));
    }

    @Test
    public void noRelayIsAConnectionFailure() throws Exception {
        String url = relay.getUrl();
        // The relay is stopped before the channel opens, so the URL reaches nothing and open must
        // end in onConnectionFailure.
        relay.stop(100);
        Status status = new Status();
        new PubSubChannel(url, "room2").open(status);
        waitFor(() -> status.events.contains("failure"));
    }
}
