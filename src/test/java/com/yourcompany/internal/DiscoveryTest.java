package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.config.api.URLMode;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.StandInTv;

/** Job 2: the scanners find the stand-in TVs and the device cache holds the allowed ones. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private BackendServer backend;
    private StandInTv tvs;
    private final AtomicInteger cacheChanges = new AtomicInteger();

    @Before
    public void start() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        tvs = new StandInTv().start(0, 0);
        SsdpSocket.setMulticastGroup("127.0.0.1", tvs.ssdpPort(), 0);
        MsfDiscoveryClient.setMulticastGroup("127.0.0.1", tvs.msfPort(), 0);
        Application app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cacheChanges.incrementAndGet();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        BelsarioContext.getInstance().init(app, "belsario-example", (ISmartPlayAdapter) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ISmartPlayAdapter.class}, (proxy, method, args) -> null), false);
    }

    @After
    public void stop() {
        DiscoveryManager.getInstance().onWifiDisconnected();
        tvs.close();
        backend.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    private Map<String, Device> allowedByName(int wantCount) throws Exception {
        Map<String, Device> byName = new HashMap<>();
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            byName.clear();
            for (Device d : DeviceManager2.getInstance().getSortedDevices()) {
                byName.put(d.friendlyName, d);
            }
            if (byName.size() >= wantCount) {
                break;
            }
            if (i % 50 == 0) {
                tvs.announceMdns((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
            }
            Thread.sleep(10);
        }
        return byName;
    }

    @Test
    public void scannersFindTheAllowedStandInTvs() throws Exception {
        Map<String, Device> found = allowedByName(6);

        assertEquals(ScreenType2.ROKU, found.get("Living Room Roku").deviceType);
        assertEquals(ScreenType2.SAMSUNGTV_TIZEN, found.get("Bedroom Samsung").deviceType);
        assertEquals(ScreenType2.LG_WEBOS, found.get("Kitchen LG").deviceType);
        assertEquals(ScreenType2.SONY_ANDROID_TV, found.get("Den Sony").deviceType);
        assertEquals(ScreenType2.SONY_BDP, found.get("Sony Blu-ray").deviceType);
        assertEquals(ScreenType2.VIZIO_SMARTCAST, found.get("Office VIZIO").deviceType);
        assertFalse("the config allows no Fire TV", found.containsKey("Guest Fire TV"));
        assertTrue(cacheChanges.get() > 0);

        boolean listed = false;
        for (HomeDevice d : BelsarioContext.getInstance().getHomeDiscovery().getDevices()) {
            listed |= "Kitchen LG".equals(d.getFriendlyName()) && "LG Electronics".equals(d.getManufacturer())
                    && "LG Smart TV".equals(d.getModelName());
        }
        assertTrue(listed);

        // A TV that stops answering is marked off
        Device lg = found.get("Kitchen LG");
        tvs.setOn("lg", false);
        for (int i = 0; i < 1000 && lg.isPoweredOn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(lg.isPoweredOn());
    }
}
