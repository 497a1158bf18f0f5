/*
 * Starts the example application lazily under Robolectric against a backend stub and checks the
 * states the SDK reaches. Setup resets the process, starts the stub on a free port, points the
 * staging URL at it and registers a listener that records every callback in heard. startApp turns
 * Wi-Fi on, creates the application, counts SDK mode-change broadcasts and waits for the first
 * callback. The tests cover ACTIVE and then WAITING_FOR_WIFI with the backend up, INACTIVE with it
 * down, refusal of an empty app id, and the logging level setters.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.run.Host;
import tv.belsario.stubs.BackendServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The start job through the example host's own Application: its onCreate runs init when the
 * (lazily created) application starts, with the phone's Wi-Fi and the backend stand-in set first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BelsarioContextStartTest {

    private BackendServer backend;
    /**
     * Every listener callback in order: a Boolean for success, a BelsarioError for failure.
     */
    private final List<Object> heard = new ArrayList<>();
    /**
     * Counts SDK_MODE_CHANGED local broadcasts; the tests expect one per state the SDK enters.
     */
    private int modeBroadcasts;

    @Before
    public void freshProcess() throws Exception {
        Host.newProcess();
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        // Added before the application exists, so the listener is already in place for the first
        // callback that init produces.
        BelsarioContext.getInstance().addListener(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                heard.add(enabled);
            }

            @Override
            public void onFailure(BelsarioError error) {
                heard.add(error);
            }
        });
    }

    @After
    public void stopBackend() {
        backend.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    /** Starts the example app (its onCreate calls init) and waits for the config fetch. */
    private BelsarioContext startApp() throws InterruptedException {
        Host.wifi(true, false);
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                modeBroadcasts++;
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));
        // The wait's result is not asserted; after up to 10 s the tests check heard and the state
        // directly.
        Host.waitFor(() -> !heard.isEmpty(), 10000);
        return BelsarioContext.getInstance();
    }

    @Test
    public void initWithBackendUpIsActiveThenWaitsForWifi() throws Exception {
        BelsarioContext sdk = startApp();

        assertEquals(BelsarioContext.ConnectionState.ACTIVE, sdk.state);
        assertEquals(true, heard.get(0));
        assertEquals(1, modeBroadcasts);
        // The config is requested at /config/ followed by the example app's id.
        assertTrue(backend.getRequests().stream().anyMatch(r -> r.path.equals("/config/" + ExampleApplication.APP_ID)));

        // Turning Wi-Fi off moves an active SDK to WAITING_FOR_WIFI, gives listeners an error as
        // the latest callback and sends a second mode broadcast.
        Host.wifi(false, true);
        assertEquals(BelsarioContext.ConnectionState.WAITING_FOR_WIFI, sdk.state);
        assertFalse(sdk.isActive());
        assertTrue(heard.get(heard.size() - 1) instanceof BelsarioError);
        assertEquals(2, modeBroadcasts);
    }

    @Test
    public void initWithBackendDownIsInactive() throws Exception {
        // With the stub stopped before start, the config fetch fails and init ends INACTIVE, with
        // an error as the first callback.
        backend.stop();
        BelsarioContext sdk = startApp();

        assertEquals(BelsarioContext.ConnectionState.INACTIVE, sdk.state);
        assertTrue(heard.get(0) instanceof BelsarioError);
        assertEquals(1, modeBroadcasts);
    }

    @Test
    public void emptyAppIdIsRefusedAndLoggingCallsSetTheLevel() throws Exception {
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        // Clearing the static instance makes getInstance build a new context, so init runs here on
        // one that has not been initialised.
        BelsarioContext.instance = null;
        BelsarioContext sdk = BelsarioContext.getInstance();
        // An empty app id is refused: no smart play adapter is set and an error is logged under
        // the VZBSDK tag.
        sdk.init(app, "", app.videos, new BelsarioOptions.Builder().build());

        assertNull(sdk.getSmartPlayAdapter());
        assertTrue(ShadowLog.getLogsForTag("VZBSDK").stream().anyMatch(item -> item.type == Log.ERROR
                && item.msg.equals("API USAGE ERROR - Init API cannot be called with an empty app Id.")));

        // Each setter changes Logger's level on its own, checked one after another.
        sdk.setInfoLogging();
        assertEquals(Logger.TYPE.INFO, Logger.getLogLevel());
        sdk.disableLogging();
        assertEquals(Logger.TYPE.NONE, Logger.getLogLevel());
        sdk.enableVerboseLogging();
        assertEquals(Logger.TYPE.VERBOSE, Logger.getLogLevel());
    }
}
