package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Application;
import android.net.nsd.NsdManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.run.Host;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.StandInChromecast;
import tv.belsario.stubs.StandInTv;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/** Job 2: the scanners find the stand-in TVs and the device cache holds the allowed ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiscoveryTest {
    private BackendServer backend;
    private StandInTv tvs;
    private final List<StandInChromecast> casts = new ArrayList<>();
    private final AtomicInteger cacheChanges = new AtomicInteger();

    @Before
    public void start() throws Exception {
        // A fresh process: the singletons of an earlier test's app go
        BelsarioContext.instance = null;
        // Each getInstance after this builds a new object bound to this test's application.
        AppStateMonitor.instance = null;
        DiscoveryManager.instance = null;
        SsdpScanner.instance = null;
        MsfScanner.instance = null;
        MdnsDiscovery.instance = null;
        // MediaRouter keeps its global state in the static sGlobal field, so reflection clears it
        // to drop router state tied to an earlier test's context.
        Field router = MediaRouter.class.getDeclaredField("sGlobal");
        router.setAccessible(true);
        router.set(null, null);
        // The application is lazily loaded, so it is first created by the getApplication call
        // below; the servers, multicast redirects and Wi-Fi state set before that are all in place
        // when its onCreate runs.
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        tvs = new StandInTv().start(0, 0);
        SsdpSocket.setMulticastGroup("127.0.0.1", tvs.ssdpPort(), 0);
        MsfDiscoveryClient.setMulticastGroup("127.0.0.1", tvs.msfPort(), 0);
        Host.wifi(true, false);
        // The example host app's onCreate runs init (the test mode case starts a plain app)
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each cache-change broadcast adds one; the test only requires that at least one
                // arrived.
                cacheChanges.incrementAndGet();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        // A Chromecast, and the Sony Android TV's Cast side on the TV's own address
        casts.add(new StandInChromecast("Hall Chromecast", "Chromecast", Collections.emptyMap()));
        casts.add(new StandInChromecast("Den Sony", "BRAVIA Stand-in", Collections.emptyMap(), InetAddress.getByName("127.0.0.5")));
        for (StandInChromecast cast : casts) {
            cast.start();
            cast.addRoute(RuntimeEnvironment.getApplication(), CastMediaControlIntent.categoryForCast("B1E5A210"));
        }
    }

    @After
    public void stop() throws Exception {
        DiscoveryManager.getInstance().onWifiDisconnected();
        tvs.close();
        for (StandInChromecast cast : casts) {
            cast.close();
        }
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
            // Reaching at least wantCount stops the wait, so extra devices do not delay it.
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
        // Eleven is the number of friendly names asserted below.
        Map<String, Device> found = allowedByName(11);

        assertEquals(ScreenType2.ROKU, found.get("Living Room Roku").deviceType);
        assertEquals(ScreenType2.SAMSUNGTV_TIZEN, found.get("Bedroom Samsung").deviceType);
        assertEquals(ScreenType2.LG_WEBOS, found.get("Kitchen LG").deviceType);
        assertEquals(ScreenType2.SONY_ANDROID_TV, found.get("Den Sony").deviceType);
        assertEquals(ScreenType2.SONYTV_2014, found.get("Study Sony").deviceType);
        assertEquals(ScreenType2.SONY_BDP, found.get("Sony Blu-ray").deviceType);
        assertEquals(ScreenType2.VIZIO_SMARTCAST, found.get("Office VIZIO").deviceType);
        assertEquals(ScreenType2.CHROMECAST, found.get("Hall Chromecast").deviceType);
        assertEquals(ScreenType2.FIRETV, found.get("Guest Fire TV").deviceType);
        assertEquals(ScreenType2.XBOX_ONE, found.get("Game Room Xbox").deviceType);
        assertEquals(ScreenType2.LG_NETCAST, found.get("Hall LG NetCast").deviceType);
        assertTrue(cacheChanges.get() > 0);

        boolean listed = false;
        // The |= means a single matching device anywhere in the home-discovery list is enough.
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

    @Test
    @Config(application = Application.class)
    public void testModeListsTheTestDevicesAlone() throws Exception {
        // The plain Application class replaces the example app for this test, so init is called
        // here with a different app id and a proxy adapter whose every method returns null.
        BelsarioContext.getInstance().init(RuntimeEnvironment.getApplication(), "belsario-test", (ISmartPlayAdapter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ISmartPlayAdapter.class}, (proxy, method, args) -> null), false);
        // Eight is the number of devices this test-mode run waits for.
        Map<String, Device> found = allowedByName(8);

        assertEquals(ScreenType2.TEST_DEVICE, found.get("Device 1").deviceType);
        assertEquals(ScreenType2.TEST_DEVICE_WITH_CHROMECAST, found.get("Test Chromecast Device").deviceType);
        // A test device of a type the config allows is listed once both its services are in
        assertEquals(2, found.get("XBOX ONE w/o app").servicesByType.size());
        // The config behind this app id does not allow the Fire TV type, so that test device must
        // be absent even though it is served.
        assertFalse("the test config allows no Fire TV", found.containsKey("Fire TV w/o app"));
        assertFalse(found.containsKey("Kitchen LG"));
    }
}
