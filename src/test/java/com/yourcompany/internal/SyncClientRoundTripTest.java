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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.stubs.StandInTvApp;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.BelsarioError;

/** Commands go through the client chain to the TV app, its status comes back, olleh ends it. */
@RunWith(RobolectricTestRunner.class)
public class SyncClientRoundTripTest {

    SyncRelayServer relay;
    StandInTvApp tv;

    @Before
    public void start() throws Exception {
        relay = new SyncRelayServer(0).startAndWait();
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
        tv = new StandInTvApp().joinRelay(relay.getUrl(), "tv1");
    }

    @After
    public void stop() throws Exception {
        tv.close();
        SyncChannelConfigFactory.setRelayUrl(null);
        relay.stop(100);
    }

    /**
     * Polls up to 500 rounds of 10 ms (about 5 s), idling the main looper each round so callbacks
     * queued there run; the final assert fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void videoPlaysPausesAndTheAppLeaving() throws Exception {
        BaseSyncClient client = new ScreenSyncChannel(new FilteringSyncSession(new TimedSyncClient(new DefaultSyncClient())));
        final List<String> statuses = new ArrayList<>();
        // Only messages whose class is exactly VideoStatusMessage are counted, so subclasses are
        // ignored.
        client.addReceiver(m -> {
            if (m.getClass() == VideoStatusMessage.class) statuses.add(((VideoStatusMessage) m).getVideoStatus());
        });
        final List<String> events = new ArrayList<>();
        client.connect(SyncChannelConfigFactory.createPubnubChannelConfig("device_id"), "tv1", true, new IChannelProvider.IChannelStatusCallback() {
            public void onConnectionSuccess() { events.add("success"); }
            public void onConnectionFailure(BelsarioError e) { events.add("failure"); }
            public void onDisconnection(BelsarioError e) { events.add("disconnection"); }
        });
        waitFor(() -> events.contains("success"));

        AppVideo video = new AppVideo("g1", "Title", "http://127.0.0.1/img.png", false);
        VideoStreamInfo stream = new VideoStreamInfo();
        stream.setVideoURL("http://127.0.0.1/v1.m3u8");
        video.setStreamInfo(stream);
        client.onVideoStart(video, 5000);
        waitFor(() -> statuses.contains("PLAYING"));
        assertEquals("http://127.0.0.1/v1.m3u8", tv.getVideoUrl());
        assertTrue(tv.getPosition() >= 5000);

        client.pauseVideo(video);
        waitFor(() -> statuses.contains("PAUSED_BY_USER"));
        assertEquals("PAUSED_BY_USER", tv.getStatus());
        // After a pause the client still reports ready.
        assertTrue(client.isReady());

        // The app leaving must reach the client as a disconnection and return its connection state
        // to NOT_CONNECTED.
        tv.leave();
        waitFor(() -> events.contains("disconnection"));
        assertEquals(BaseSyncClient.ConnectionState.NOT_CONNECTED, client.getConnectionState());
    }
}
