/*
 * Checks that SetScreenClient.setScreen posts an RSVP to the backend stub under the staging base
 * URL and reports true through its callback. Setup starts the stub on a free port, points the
 * staging URL at it and initialises ConfigManager without a fetch, which provides the device id
 * the RSVP carries. Teardown clears the URL again.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.stubs.BackendServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class SetScreenClientTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(server.getBaseUrl());
        ConfigManager.getInstance().initWithoutFetch(RuntimeEnvironment.getApplication(), "belsario-example", false, false, URLMode.STAGING);
    }

    @After
    public void tearDown() {
        server.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    @Test
    public void rsvpReachesBackendUnderItsBaseUrl() throws Exception {
        // Collects whichever callback fires, a Boolean on success or the error on failure; the
        // loop below stops as soon as it holds one result.
        final List<Object> results = new ArrayList<>();
        new SetScreenClient().setScreen("belsario-example", "applet-1", "xbox_one", "tv-42", new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                results.add(ok);
            }

            @Override
            public void onFailure(BelsarioError error) {
                results.add(error);
            }
        });
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
        // callbacks posted there can run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.TRUE, results.get(0));
        JSONObject rsvp = server.getRsvps().get(0);
        assertEquals("tv-42", rsvp.getString("screen_device_id"));
        assertEquals("applet-1", rsvp.getString("vga_applet_id"));
        // The remote device id in the RSVP is this device's own id from ConfigManager.
        assertEquals(ConfigManager.getInstance().getDeviceID(), rsvp.getString("remote_device_id"));
    }
}
