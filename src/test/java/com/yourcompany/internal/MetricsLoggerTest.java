package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MetricsLoggerTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The app context is set before config and metrics setup, which both follow it.
        BelsarioContext.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        server = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(server.getBaseUrl());
        ConfigManager.getInstance().initWithoutFetch(RuntimeEnvironment.getApplication(), "belsario-example", false, false, URLMode.STAGING);
        // Clearing the reporter makes init build one for this test's server.
        MetricsLogger.reporter = null;
        MetricsLogger.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    /**
     * Polls up to 500 × 10 ms until at least count events of that name exist, then returns
     * whatever list there is, so a shortfall shows in the caller's size assert.
     */
    private List<BackendServer.Event> awaitEvents(String name, int count) throws InterruptedException {
        for (int i = 0; i < 500 && server.getEvents(name).size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.getEvents(name);
    }

    @Test
    public void eventReachesBackendWithItsPropertiesAndTheHostsCustomAttributes() throws Exception {
        // Attributes from both the metrics and the event setter are expected together in the
        // event's customAttributes.
        BelsarioContext.getInstance().setCustomMetricsAttributes(new JSONObject().put("plan", "gold"));
        BelsarioContext.getInstance().addCustomEventAttributes(new JSONObject().put("screen", "home"));
        // start comes after the attributes are set, and the event carries both.
        MetricsLogger.start();

        MetricsLogger.logCastIntroduction();

        List<BackendServer.Event> events = awaitEvents("CARD_SHOWN", 1);
        assertEquals(1, events.size());
        BackendServer.Event event = events.get(0);
        assertEquals("belsario-example", event.appId);
        assertEquals(MetricsLogger.CARD_CAST_INTRODUCTION, event.properties.getString("CARD_NAME"));
        assertEquals(false, event.properties.getBoolean("IS_SCREEN_DEVICE_SELECTED"));
        assertEquals("gold", event.customAttributes.getString("plan"));
        assertEquals("home", event.customAttributes.getString("screen"));
    }

    @Test
    public void disabledMetricsSendNothing() throws Exception {
        MetricsLogger.start();
        // The call comes after start, so the disabled state covers the next log call.
        MetricsLogger.disable();
        MetricsLogger.logCastIntroduction();

        MetricsLogger.enable();
        MetricsLogger.logHelpSelected();

        // The empty check runs only after the later user-action event has arrived.
        assertEquals(1, awaitEvents("CARD_USER_ACTION", 1).size());
        assertTrue(server.getEvents("CARD_SHOWN").isEmpty());
    }
}
