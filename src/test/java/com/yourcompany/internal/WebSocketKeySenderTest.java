package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.belsario.stubs.StandInTv;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** LG webOS remote keys over the pointer input socket the TV names. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketKeySenderTest {
    private StandInTv tvs;

    @Before
    public void start() throws Exception {
        tvs = new StandInTv().start(0, 0);
    }

    @After
    public void stop() {
        tvs.close();
    }

    @Test
    public void keysArriveAtTheTv() throws Exception {
        StandInTv.WebOsTv lg = (StandInTv.WebOsTv) tvs.tv("lg");
        String path = lg.pointerSocketUrl();
        // The second URI is made from the first by replacing wss with ws and 3001 with 3000. This
        // gives the sender a plain-socket address on port 3000 alongside the secure one on 3001.
        WebSocketKeySender sender = new WebSocketKeySender(URI.create(path),
                URI.create(path.replace("wss", "ws").replace("3001", "3000")));
        sender.setTrustManagers(TaskRunners.INSTANCE.getTrustManagers());
        final List<Object> results = new ArrayList<>();
        sender.sendKey("HOME", new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean sent) {
                results.add(sent);
            }

            @Override
            public void onFailure(BelsarioError error) {
                results.add(error);
            }
        });
        // Waits up to about 5 s, in 10 ms steps, for the TV to record a key. The main looper is
        // idled each round so the callback posted there can run before results is checked.
        for (int i = 0; i < 500 && lg.keys().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback, carrying true, and exactly one key at the TV.
        assertEquals(Collections.singletonList(Boolean.TRUE), results);
        assertEquals(Collections.singletonList("HOME"), lg.keys());
    }
}
