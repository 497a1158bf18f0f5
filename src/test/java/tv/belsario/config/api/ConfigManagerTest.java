/*
 * Runs ConfigManager against a local stub backend and checks what a fetch leaves behind. Each test
 * starts a BackendServer and points the shared URLMode.STAGING base URL at it, so fetches through
 * the singleton manager reach the stub. Teardown stops the server and clears the URL. The fetch
 * helper re-initialises the manager for an app id, starts a fetch and waits for the single
 * callback, which puts an SDKMode or a BelsarioError into the shared results list.
 */
package tv.belsario.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.stubs.BackendServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private static final String APP_ID = "belsario-example";

    private BackendServer server;
    /**
     * Holds an SDKMode on success or a BelsarioError on failure, and is cleared at the start of
     * each fetch so a test sees only the latest answer.
     */
    private final List<Object> results = new ArrayList<>();
    private final ICommandCallback<SDKMode> callback = new ICommandCallback<SDKMode>() {
        @Override
        public void onSuccess(SDKMode mode) {
            results.add(mode);
        }

        @Override
        public void onFailure(BelsarioError error) {
            results.add(error);
        }
    };

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        // URLMode.STAGING is a shared enum constant, so the base URL set here stays until
        // stopBackend puts null back.
        URLMode.STAGING.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    private Object fetch(String appId) throws InterruptedException {
        results.clear();
        // initWithoutFetch sets the app id and STAGING mode without fetching, and the fetch is
        // then started separately so its callback goes to this test's collector.
        ConfigManager.getInstance().initWithoutFetch(RuntimeEnvironment.getApplication(), appId, false, false, URLMode.STAGING);
        ConfigManager.getInstance().fetchConfigInfo(callback);
        // Polls at most 500 times, 10 ms apart (about 5 seconds), and idles the Robolectric main
        // looper each round so callbacks posted to the main thread can run; it stops as soon as
        // any result arrives.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void fetchForKnownAppIsActiveWithServedValues() throws Exception {
        assertEquals(SDKMode.ACTIVE, fetch(APP_ID));

        ConfigManager config = ConfigManager.getInstance();
        assertEquals(ConfigMode.CONFIG_SERVICE_MODE, config.getConfigMode());
        assertEquals(SDKMode.ACTIVE, config.getSdkMode());
        assertEquals("12345", config.getScreenDeviceConfig("roku").mAppStoreId);
        assertEquals(TargetAppType.RECEIVER_WITH_APPLETS, config.getScreenDeviceConfig("xbox_one").mTargetAppType);
        assertNull(config.getScreenDeviceConfig("appletv"));
        assertTrue(config.getAllowedDeviceSet().contains("vizio_smartcast"));
        assertEquals("127.0.0.1", config.getExternalIPV4Address());
        // The first request the stub recorded shows that the fetch asks for /config/ followed by
        // the app id.
        assertEquals("/config/" + APP_ID, server.getRequests().get(0).path);
    }

    @Test
    public void unknownAppOrStoppedBackendFails() throws Exception {
        assertTrue(fetch("no-such-app") instanceof BelsarioError);
        assertEquals(ConfigMode.NO_CONFIG_MODE, ConfigManager.getInstance().getConfigMode());
        // After a failed fetch no config is held, so reading a device entry throws
        // ConfigDBException instead of returning null, as it does for an unknown device in the
        // known-app test.
        try {
            ConfigManager.getInstance().getScreenDeviceConfig("roku");
            fail("no config is held after a failed fetch");
        } catch (ConfigDBException expected) {
            assertNotNull(expected.getMessage());
        }

        server.stop();
        assertTrue(fetch(APP_ID) instanceof BelsarioError);
        assertEquals(SDKMode.INACTIVE, ConfigManager.getInstance().getSdkMode());
    }

    @Test
    public void dottedKeysReadUnderItemsWithDefaults() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        config.initWithoutFetch(RuntimeEnvironment.getApplication(), APP_ID, false, false, URLMode.STAGING);
        // Right after initWithoutFetch, with nothing fetched, the integer lookup falls back to the
        // supplied default 10.
        assertEquals(10, config.getFeatureIntegerConfig("discoveryModule.cache.wanServicesLimit", 10));

        fetch(APP_ID);
        assertTrue(config.getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN"));
        // The one-argument boolean read gives false for a missing key, while the two-argument form
        // returns the given default, and a served value (3) wins over a default (7).
        assertFalse(config.getFeatureBooleanConfig("discoveryModule.scanners.absent"));
        assertTrue(config.getFeatureBooleanConfig("discoveryModule.scanners.absent", true));
        assertEquals(3, config.getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 7));
        assertEquals(7, config.getFeatureIntegerConfig("metricsParams.absent", 7));
    }
}
