package com.yourcompany.internal;

import static com.yourcompany.internal.DialLaunchCommandTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.stubs.StandInTv;

/** Sony ScalarWebAPI pairing (accessControl actRegister with the PIN the TV shows), then a launch. */
@RunWith(RobolectricTestRunner.class)
public class AuthCookieRequestTest {
    private StandInTv tvs;
    private StandInTv.Tv sony;

    @Before
    public void start() throws Exception {
        tvs = new StandInTv().start(0, 0);
        sony = tvs.tv("sony");
    }

    @After
    public void stop() {
        tvs.close();
    }

    private String url(String service) {
        return sony.baseUrl() + "/sony/" + service;
    }

    @Test
    public void rightPinPairsAndTheCookieLaunchesTheApp() throws Exception {
        AuthCookieRequest register = new AuthCookieRequest();
        register.setNickname("B1E5A210").setUrl(url("accessControl"));
        assertEquals(Boolean.FALSE, run(register));
        String pin = sony.shownPin();
        assertNotNull(pin);

        ConfirmPairingCommand2 confirm = new ConfirmPairingCommand2(pin);
        confirm.setNickname("B1E5A210").setUrl(url("accessControl"));
        assertEquals(Boolean.TRUE, run(confirm));
        assertTrue(confirm.cookie.startsWith("auth="));

        SetActiveAppCommand launch = new SetActiveAppCommand();
        launch.setNickname("B1E5A210").setCookie(confirm.cookie).setUrl(url("appControl"));
        assertEquals(Boolean.TRUE, run(launch));
        assertTrue(sony.app("B1E5A210").isRunning());
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        AuthCookieRequest register = new AuthCookieRequest();
        register.setNickname("B1E5A210").setUrl(url("accessControl"));
        run(register);
        // Picks a PIN that cannot match: if the shown PIN is 0000 the guess is 1111, otherwise
        // 0000.
        String wrong = "0000".equals(sony.shownPin()) ? "1111" : "0000";

        ConfirmPairingCommand2 confirm = new ConfirmPairingCommand2(wrong);
        confirm.setNickname("B1E5A210").setUrl(url("accessControl"));
        assertEquals(Boolean.FALSE, run(confirm));

        SetActiveAppCommand launch = new SetActiveAppCommand();
        launch.setNickname("B1E5A210").setCookie("auth=guessed").setUrl(url("appControl"));
        // The launch result is not asserted. Only the app state afterwards is checked, so a
        // made-up cookie must leave the app stopped.
        run(launch);
        assertFalse(sony.app("B1E5A210").isRunning());
        assertNull(confirm.cookie);
    }
}
