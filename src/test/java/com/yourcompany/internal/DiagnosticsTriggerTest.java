package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.stubs.BackendServer;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTriggerTest {

    /**
     * 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms; the tests set the stored time one minute either
     * side of this boundary.
     */
    private static final long FIVE_DAYS_MS = 5L * 24 * 60 * 60 * 1000;

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The URL is read back from the server rather than fixed, so the port passed to start can
        // be 0.
        server = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext.getInstance().setAppContext(app);
        ConfigManager.getInstance().initWithoutFetch(app, "belsario-example", false, false, URLMode.STAGING);
        // The static reporter is cleared before init so that init builds one for this test's
        // server and does not reuse one left by an earlier test.
        MetricsLogger.reporter = null;
        MetricsLogger.init(app);
        MetricsLogger.start();
        // Nulling the static instance makes getInstance build a new monitor for this test's
        // application.
        AppStateMonitor.instance = null;
        AppStateMonitor.getInstance().init(app);
        new DiagnosticsTrigger();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the staging URL keeps later tests from reaching this test's stopped server.
        URLMode.STAGING.setBaseUrl(null);
    }

    /** Brings the app to the foreground, lets the diagnostics' 15 s wait pass, and counts the reports sent. */
    private int foregroundAndCountReports() throws InterruptedException {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        // 16 simulated seconds moves the looper clock past the 15 s wait rather than exactly onto
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        activity.stop();
        // After the flush, 100 rounds of 10 ms real sleep plus a looper idle give about one second
        // for the send and any callbacks posted back to the main thread.
        MetricsLogger.flush();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.getEvents("SDK_INIT_DIAGNOSTICS").size();
    }

    @Test
    public void foregroundRunsDiagnosticsOnceInFiveDays() throws Exception {
        // One minute short of five days, so the interval has not yet passed and no report is
        // expected.
        PreferenceStore.setLong(DiagnosticCommand.KEY_LAST_DIAGNOSTIC_TIME, System.currentTimeMillis() - FIVE_DAYS_MS + 60_000);
        assertEquals(0, foregroundAndCountReports());

        // One minute past five days: the first foregrounding reports, and the next one must not
        // add a second report.
        PreferenceStore.setLong(DiagnosticCommand.KEY_LAST_DIAGNOSTIC_TIME, System.currentTimeMillis() - FIVE_DAYS_MS - 60_000);
        assertEquals(1, foregroundAndCountReports());
        assertEquals(1, foregroundAndCountReports());
    }
}
