/*
 * Connects the GoogleCastFacade singleton to a StandInChromecast with a receiver registered as
 * APP1, launches that app through Cast.CastApi, and then opens a GoogleCastCustomChannelClient
 * over the session. The steps must run in order: facade connect, app launch, channel connect, then
 * onVideoStart. After that StandInTvApp should report PLAYING and record the guid, and stopping
 * the app on the device should end in a disconnection callback and NOT_CONNECTED. Every step waits
 * with waitFor because the callbacks arrive on the main looper.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.cast.Cast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.belsario.stubs.StandInChromecast;
import tv.belsario.stubs.StandInTvApp;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.BelsarioError;

/** Sync messages over the Cast session's custom namespace, and the receiver app stopping. */
@RunWith(RobolectricTestRunner.class)
public class GoogleCastChannelTest {

    StandInChromecast chromecast;
    StandInTvApp tv;

    @Before
    public void start() throws Exception {
        // The map gives the receiver app id used by launchApplication below, together with its
        // name.
        chromecast = new StandInChromecast("Living room", "Chromecast", Collections.singletonMap("APP1", "Receiver"));
        chromecast.start();
        tv = new StandInTvApp().runOn(chromecast);
    }

    @After
    public void stop() throws Exception {
        // The facade is a singleton, so it is disconnected and its API client cleared to keep the
        // next test from inheriting this session.
        GoogleCastFacade.getInstance().disconnect();
        GoogleCastFacade.getInstance().clearGoogleAPIClient();
        chromecast.close();
    }

    /**
     * Polls up to 500 × 10 ms (about 5 s) and idles the main looper each round; the final assert
     * fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void customChannelCarriesCommandsAndStatus() throws Exception {
        GoogleCastFacade facade = GoogleCastFacade.getInstance();
        final List<String> events = new ArrayList<>();
        facade.connect(chromecast.castDevice(), RuntimeEnvironment.getApplication(), new tv.belsario.utils.ICommandCallback<Boolean>() {
            public void onSuccess(Boolean b) { events.add("cast"); }
            public void onFailure(BelsarioError e) { events.add("cast failed"); }
        });
        waitFor(() -> events.contains("cast"));
        Cast.CastApi.launchApplication(facade.getGoogleApiClient(), "APP1").setResultCallback(r -> events.add("launched"));
        waitFor(() -> events.contains("launched"));

        GoogleCastCustomChannelClient client = new GoogleCastCustomChannelClient();
        final List<String> statuses = new ArrayList<>();
        client.addReceiver(m -> {
            if (m instanceof VideoStatusMessage) statuses.add(((VideoStatusMessage) m).getVideoStatus());
        });
        client.connect(SyncChannelConfigFactory.createGoogleCastChannelConfig(), "", true, new IChannelProvider.IChannelStatusCallback() {
            public void onConnectionSuccess() { events.add("success"); }
            public void onConnectionFailure(BelsarioError e) { events.add("failure"); }
            public void onDisconnection(BelsarioError e) { events.add("disconnection"); }
        });
        // Only a successful channel connection lets the video commands below reach the receiver.
        waitFor(() -> events.contains("success"));

        client.onVideoStart(new AppVideo("g1", "Title", "", false), 0);
        waitFor(() -> statuses.contains("PLAYING"));
        // The guid sent by onVideoStart reached the TV app.
        assertEquals("g1", tv.getGuid());

        // The app stops on the device side, not through the client, so the disconnection comes
        // from the device.
        chromecast.stopApp();
        waitFor(() -> events.contains("disconnection"));
        assertEquals(BaseSyncClient.ConnectionState.NOT_CONNECTED, client.getConnectionState());
    }
}
