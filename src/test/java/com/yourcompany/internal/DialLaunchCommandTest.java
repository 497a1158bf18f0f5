/*
 * Tests DialLaunchCommand against a StandInTv whose receivers join a SyncRelayServer. A launch by
 * app name against a TV's apps URL should start that app and attach its receiver to the relay
 * channel named by the device_id parameter, while an unknown name should fail. The run helper
 * turns the command's asynchronous callback into one returned value. A last test checks how
 * StateXmlHandler.parseState reads an installable state.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.belsario.stubs.StandInTv;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class DialLaunchCommandTest {
    private StandInTv tvs;
    private SyncRelayServer relay;

    @Before
    public void start() throws Exception {
        relay = new SyncRelayServer(0).startAndWait();
        tvs = new StandInTv().start(0, 0).setRelayUrl(relay.getUrl());
    }

    @After
    public void stop() throws Exception {
        // The TVs close before the relay stops, the reverse of the start order.
        tvs.close();
        relay.stop();
    }

    /**
     * Success and failure both land in one list, and the result comes back as a plain Object, so
     * callers test for Boolean.TRUE or a BelsarioError. The loop polls up to 500 × 10 ms (about 5
     * s) and idles the main looper each round so callbacks posted there run. Asserting exactly one
     * entry catches both a missing callback and a doubled one.
     */
    static <T> Object run(Command<T> command) throws InterruptedException {
        final List<Object> results = new ArrayList<>();
        command.execute(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                results.add(error);
            }
        });
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void launchStartsTheAppAndItsReceiverOnTheNamedChannel() throws Exception {
        StandInTv.Tv bdp = tvs.tv("bdp");
        Map<String, String> params = new HashMap<>();
        // This device_id is the channel name that relay.memberCount is checked against after the
        // launch.
        params.put("device_id", "phone-1");

        assertEquals(Boolean.TRUE, run(new DialLaunchCommand("BelsarioSony", bdp.baseUrl() + "/apps/", params)));

        StandInTv.App app = bdp.app("BelsarioSony");
        assertTrue(app.isRunning());
        assertNotNull(app.receiver());
        // Exactly one member on the channel means the app's receiver joined it once.
        assertEquals(1, relay.memberCount("phone-1"));
    }

    @Test
    public void launchOfAnAppTheTvLacksFails() throws Exception {
        StandInTv.Tv bdp = tvs.tv("bdp");

        // Null params are accepted; an unknown app ends in a BelsarioError passed to onFailure
        // rather than in a thrown exception.
        assertTrue(run(new DialLaunchCommand("NoSuchApp", bdp.baseUrl() + "/apps/", null)) instanceof BelsarioError);
        // A failed launch must leave the TV's other app stopped.
        assertFalse(bdp.app("BelsarioSony").isRunning());
    }

    @Test
    public void anInstallableStateKeepsTheWholeStoreUrl() {
        StateXmlHandler state = new StateXmlHandler("BelsarioSony");

        // Everything after the first '=' is kept as the URL, including the '=' inside its own
        // query.
        assertEquals(AppStatus.INSTALLABLE, state.parseState("installable=http://store.example/app?id=7"));
        assertEquals("http://store.example/app?id=7", state.installableUrl);
    }
}
