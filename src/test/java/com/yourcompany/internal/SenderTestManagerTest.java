/*
 * Runs the host application under Robolectric against a backend stub and a relay stub, and acts as
 * a remote sender on the channel the app joins. It publishes one hello request and two
 * GetVideoInfo requests, then reads the app's responses back from the relay's record of published
 * messages. Setup points the staging base URL and the relay URL at the stubs before the lazily
 * created application starts, so its start-up reaches them. Teardown stops the test-mode
 * controller, then both stubs, and clears the base URL so later tests do not inherit it.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.run.Host;
import tv.belsario.example.run.TestModeApplication;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;

/**
 * Test mode (job 12) from the host's start: the served config turns it on, the sender test client
 * joins its channel on the relay and answers hello and GetVideoInfo through the host's adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SenderTestManagerTest {

    /**
     * Both stubs are started on port 0, so they take a free port and their URLs are read back
     * rather than fixed.
     */
    private BackendServer backend;
    private SyncRelayServer relay;

    @Before
    public void start() throws Exception {
        Host.newProcess();
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        relay = new SyncRelayServer(0).startAndWait();
        // These must be set before RuntimeEnvironment.getApplication() in the test, because the
        // application is created lazily and its start-up reads them.
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
    }

    @After
    public void stop() throws Exception {
        // Test mode is stopped while the relay and backend are still running; the stubs are
        // stopped after it.
        BelsarioContext.getInstance().testModeController.stop();
        relay.stop(100);
        backend.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    /**
     * Scans every message the relay recorded for the channel, in order, and returns the first
     * whose name matches and whose type is the response type. The guid must also match, except
     * when guid is null, in which case any guid is accepted. Returns null when nothing matches.
     * The requests the test publishes share the name but not the response type, so they are
     * skipped.
     */
    private JSONObject answer(String channel, String name, String guid) throws Exception {
        for (String text : relay.published(channel)) {
            JSONObject json = new JSONObject(text);
            if (name.equals(json.getString("name")) && SyncMessage.TYPE_RESPONSE.equals(json.optString("type"))
                    && (guid == null || guid.equals(json.optString("guid")))) {
                return json;
            }
        }
        return null;
    }

    @Test
    public void answersHelloAndGetVideoInfoWithTheAdaptersVideo() throws Exception {
        Host.wifi(true, false);
        RuntimeEnvironment.getApplication();
        // The app has joined once the relay lists any member; the first member key is used as the
        // channel, which assumes a single channel was joined.
        assertTrue(Host.waitFor(() -> !relay.members.isEmpty(), 10000));
        String channel = relay.members.keySet().iterator().next();
        // The config served by the backend stub lists test devices, and test_device_1 showing up
        // in home discovery shows that test mode took effect.
        assertTrue("test devices listed", Host.waitFor(() -> BelsarioContext.getInstance().getHomeDiscovery().getDevices()
                .stream().anyMatch(d -> "test_device_1".equals(d.getDeviceId())), 5000));

        // One hello and two video requests: peaks-002 is expected to resolve through the host's
        // adapter, while no-such-video is expected to come back as an error.
        relay.publish(channel, new HelloMessage(SyncMessage.TYPE_REQUEST).toJSON().toString());
        for (String guid : new String[]{"peaks-002", "no-such-video"}) {
            SenderTestGetVideoInfoMessage ask = new SenderTestGetVideoInfoMessage();
            ask.setParam(guid);
            relay.publish(channel, ask.toJSON().toString());
        }
        // both video answers on the relay (a loaded machine is slow), through garbage collections
        Host.waitFor(() -> {
            System.gc();
            try {
                return answer(channel, SenderTestGetVideoInfoMessage.NAME, "peaks-002") != null
                        && answer(channel, SenderTestGetVideoInfoMessage.NAME, "no-such-video") != null;
            } catch (Exception e) {
                // A recorded message without a name field makes getString throw; that counts as
                // not arrived yet instead of failing the wait.
                return false;
            }
        }, 20000);

        // The wait's result is not asserted; these checks fail on their own if a response never
        // arrived.
        assertNotNull(answer(channel, HelloMessage.NAME, null));
        JSONObject video = answer(channel, SenderTestGetVideoInfoMessage.NAME, "peaks-002");
        assertEquals("Ten Peaks", video.getString("title"));
        assertEquals("https://videos.example.com/peaks-002.mp4", video.getString("videoURL"));
        assertEquals("mp4", video.getString("protocolType"));
        JSONObject missing = answer(channel, SenderTestGetVideoInfoMessage.NAME, "no-such-video");
        // An unknown guid is answered with an error object whose code is the loader's
        // get-video-info operation and whose message names the guid.
        assertEquals(VideoInfoLoader.OP_GET_VIDEO_INFO, missing.getJSONObject("error").getString("code"));
        assertEquals("No video no-such-video", missing.getJSONObject("error").getString("message"));
    }
}
