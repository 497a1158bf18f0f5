/*
 * Before each test, starts a local backend with the default data file, points staging at it and
 * fetches the config. The tests then check how that config and the defaults decide which DIAL
 * services are allowed and what type they get. After each test the backend is stopped and the
 * staging URL reset.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.stubs.BackendServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class AllowedDeviceFilterTest {
    private BackendServer server;

    @Before
    public void fetchConfig() throws Exception {
        server = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(server.getBaseUrl());
        // Collects the single callback answer, a mode on success or an error, so the loop below
        // can wait for it.
        final List<Object> results = new ArrayList<>();
        ConfigManager.getInstance().initWithoutFetch(RuntimeEnvironment.getApplication(), "belsario-example", false, false, URLMode.STAGING);
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode mode) {
                results.add(mode);
            }

            @Override
            public void onFailure(BelsarioError error) {
                results.add(error);
            }
        });
        // Polls for up to about five seconds (500 × 10 ms), idling the Robolectric main looper
        // each time so callbacks posted there run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing arrived, the list is empty and get(0) throws, which fails the setup.
        assertEquals(SDKMode.ACTIVE, results.get(0));
    }

    @After
    public void stopBackend() {
        server.stop();
        // Resets the base URL so later tests do not reach the stopped server.
        URLMode.STAGING.setBaseUrl(null);
    }

    private static SsdpInstance2 dial(String manufacturer, String modelName) {
        // Builds a DIAL service with a fixed address and ids; only manufacturer and model name
        // vary between tests.
        SsdpInstance2 service = new SsdpInstance2(SsdpSocket.DIAL_SERVICE_TYPE, "127.0.0.9", "x", "uuid:x", "http://127.0.0.9/dd.xml");
        service.manufacturer = manufacturer;
        service.modelName = modelName;
        return service;
    }

    @Test
    public void configFiltersOfAnAllowedTypeReplaceTheDefaults() {
        // The config allows roku with the filter manufacturer "Roku.*"
        assertTrue(AllowedDeviceFilter.isServiceAllowed(dial("Roku", "Ultra"), ScreenType2.ROKU,
                new DeviceFilterFactory().getFilters(ScreenType2.FIRETV)));
        // Same filters as above, so an Amazon manufacturer fails the Roku pattern and is refused.
        assertFalse(AllowedDeviceFilter.isServiceAllowed(dial("Amazon", "Stick"), ScreenType2.ROKU,
                new DeviceFilterFactory().getFilters(ScreenType2.FIRETV)));
    }

    @Test
    public void typesTheConfigDoesNotListUseTheDefaultFilters() {
        // firetv is not in the config: the default (amazon) filter types the DIAL service
        assertEquals(ScreenType2.FIRETV, dial("Amazon", "AFT").getDeviceType());
        // xbox_one is in the config without filters: the defaults need both fields
        assertEquals(ScreenType2.XBOX_ONE, dial("Microsoft Corporation", "Xbox One").getDeviceType());
        // The same manufacturer with another model is left unknown, so every field of a default
        // filter must match.
        assertEquals(ScreenType2.UNKNOWN, dial("Microsoft Corporation", "Surface").getDeviceType());
    }

    @Test
    public void filterGroupsAreOredAndMapsAnded() {
        ArrayList<java.util.concurrent.ConcurrentHashMap<String, String>> roku = new ArrayList<>();
        java.util.concurrent.ConcurrentHashMap<String, String> m = new java.util.concurrent.ConcurrentHashMap<>();
        m.put("manufacturer", "Roku");
        m.put("modelName", "Ultra");
        roku.add(m);
        ArrayList<java.util.concurrent.ConcurrentHashMap<String, String>> amazon = new ArrayList<>();
        java.util.concurrent.ConcurrentHashMap<String, String> a = new java.util.concurrent.ConcurrentHashMap<>();
        a.put("manufacturer", "Amazon");
        amazon.add(a);
        // Two groups: the first needs both Roku and Ultra, the second only Amazon.
        ArrayList<ArrayList<java.util.concurrent.ConcurrentHashMap<String, String>>> groups = new ArrayList<>();
        groups.add(roku);
        groups.add(amazon);

        assertTrue(AllowedDeviceFilter.matchesAnyFilterGroup(dial("Roku", "Ultra"), groups));
        assertTrue(AllowedDeviceFilter.matchesAnyFilterGroup(dial("Amazon", "x"), groups));
        // Roku with model Express matches neither group: it fails the first group's modelName and
        // the second group's manufacturer.
        assertFalse(AllowedDeviceFilter.matchesAnyFilterGroup(dial("Roku", "Express"), groups));
    }
}
