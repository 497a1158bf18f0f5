package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.os.Looper;

import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.run.Host;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.StandInChromecast;
import tv.belsario.stubs.StandInTv;
import tv.belsario.stubs.StandInTvApp;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Jobs 4 and 10 from the example host app's start: each stand-in TV found is selected, paired when
 * its type asks for it, launched and connected through its platform's controller, and disconnect
 * stops its app; a TV that is off is woken; remote keys reach the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConnectTest {
    private BackendServer backend;
    private SyncRelayServer relay;
    private StandInTv tvs;

    @Before
    public void start() throws Exception {
        BelsarioContext.instance = null;
        AppStateMonitor.instance = null;
        DiscoveryManager.instance = null;
        SsdpScanner.instance = null;
        MsfScanner.instance = null;
        MdnsDiscovery.instance = null;
        DeviceManager2.instance = null;
        ServiceLocator.instance = null;
        VideoSessionManager.INSTANCE = null;
        // MediaRouter holds a static global in sGlobal. Nulling it by reflection makes the next
        // router start empty instead of holding routes from an earlier test.
        java.lang.reflect.Field router = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
        router.setAccessible(true);
        router.set(null, null);
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        relay = new SyncRelayServer(0).startAndWait();
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
        tvs = new StandInTv().start(0, 0).setRelayUrl(relay.getUrl()).setRsvpSource(backend::rsvpRemoteDeviceId);
        // a known SSDP local port: the Sony woken below announces itself there
        int ssdpLocalPort = Host.freeUdpPort();
        SsdpSocket.setMulticastGroup("127.0.0.1", tvs.ssdpPort(), ssdpLocalPort);
        tvs.setSsdpGroup("127.0.0.1", ssdpLocalPort);
        MsfDiscoveryClient.setMulticastGroup("127.0.0.1", tvs.msfPort(), 0);
        SsdpRequestSender.sonyScalarPort = tvs.sonyPort();
        WakeOnLanSender.setTarget("127.0.0.1", tvs.wolPort());
        Host.wifi(true, false);
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() throws Exception {
        DiscoveryManager.getInstance().onWifiDisconnected();
        tvs.close();
        relay.stop(100);
        backend.stop();
        URLMode.STAGING.setBaseUrl(null);
        SyncChannelConfigFactory.setRelayUrl(null);
        WakeOnLanSender.setTarget("255.255.255.255", 9);
        SsdpRequestSender.sonyScalarPort = 80;
    }

    /** Runs the main thread (its clock moving with real time) until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each pass advances the main looper's clock by 10 ms and sleeps 10 ms, keeping looper
        // timers in step with real time. The condition is tested once more after the loop, so a
        // result reached on the last pass still counts.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private Device found(String name) throws Exception {
        final Device[] device = new Device[1];
        waitFor(() -> {
            for (Device d : DeviceManager2.getInstance().devicesByMapId.values()) {
                if (name.equals(d.friendlyName)) device[0] = d;
            }
            try {
                tvs.announceMdns((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // A match counts only once its controller is set, except for the Android TV type,
            // which is accepted without one. The search is given up to 90 seconds.
            return device[0] != null && (device[0].controller != null || device[0].deviceType == ScreenType2.SONY_ANDROID_TV);
        }, 90000);
        List<String> names = new ArrayList<>();
        for (Device d : DeviceManager2.getInstance().devicesByMapId.values()) names.add(d.friendlyName);
        // On failure the message lists every cached name together with the SDK and scanner states,
        // to show how far discovery got.
        assertNotNull(name + " not among " + names + " (SDK " + BelsarioContext.getInstance().state + ", scan " + ScannerBase.state + ")", device[0]);
        return device[0];
    }

    /**
     * Runs a callback-style command and waits up to 60 s for its first result. The result is the
     * Boolean on success, the error's getError value on failure, or null when nothing arrived; any
     * later results are ignored.
     */
    private static Object call(Consumer<ICommandCallback<Boolean>> command) throws InterruptedException {
        final List<Object> got = new ArrayList<>();
        command.accept(new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean result) { got.add(result); }
            public void onFailure(BelsarioError error) { got.add(error.getError()); }
        });
        waitFor(() -> !got.isEmpty(), 60000);
        return got.isEmpty() ? null : got.get(0);
    }

    /** The pairing card's path: check (the TV shows a PIN), a wrong PIN is refused, the shown one pairs and stays paired. */
    private void pair(Device device, StandInTv.Tv tv) throws Exception {
        assertTrue(device.controller.isReady2());
        assertEquals(Boolean.FALSE, call(cb -> device.controller.queryStatus(cb)));
        assertTrue(waitFor(() -> tv.shownPin() != null, 15000));
        String pin = tv.shownPin();
        // Makes a PIN unlike the shown one. If it starts with 1, every 1 becomes 2 (1234 gives
        // 2234); otherwise the first digit becomes 1 (5678 gives 1678).
        String wrong = pin.startsWith("1") ? pin.replace('1', '2') : "1" + pin.substring(1);
        assertEquals(Boolean.FALSE, call(cb -> device.controller.queryStatusFor(wrong, cb)));
        assertEquals(Boolean.TRUE, call(cb -> device.controller.queryStatusFor(pin, cb)));
        // paired: the next check finds it so
        assertEquals(Boolean.TRUE, call(cb -> device.controller.queryStatus(cb)));
    }

    /** Selects and connects as the flows do, checks the TV app runs on the channel, then disconnects. */
    private void connectAndDisconnect(Device device, StandInTv.App app) throws Exception {
        DeviceConnectionManager manager = ServiceLocator.getInstance();
        manager.launchAndConnect(device);
        assertTrue(device.friendlyName, waitFor(() -> manager.getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED, 60000));
        assertTrue(app.isRunning());
        assertNotNull(app.receiver());
        manager.disconnect();
        assertTrue(device.friendlyName, waitFor(() -> !app.isRunning(), 15000));
    }

    @Test
    public void eachPlatformLaunchesConnectsAndStops() throws Exception {
        for (String[] tv : Arrays.asList(new String[]{"Living Room Roku", "roku", "12345"},
                new String[]{"Bedroom Samsung", "samsung", "3201700000001"}, new String[]{"Sony Blu-ray", "bdp", "BelsarioSony"},
                new String[]{"Kitchen LG", "lg", "201700001"}, new String[]{"Office VIZIO", "vizio", "15"})) {
            Device device = found(tv[0]);
            ServiceLocator.getInstance().selectDevice(device);
            // Only controllers that report isReady2 go through pairing; the others are launched
            // directly.
            if (device.controller.isReady2()) {
                pair(device, tvs.tv(tv[1]));
            }
            connectAndDisconnect(device, tvs.tv(tv[1]).app(tv[2]));
        }
        // the LG launch wakes the TV with its key over the pointer socket
        assertTrue(tvs.tv("lg").keys().contains("HOME"));

        // A connection attempt reports its outcome once, though the TV app answers every hello
        Device roku = found("Living Room Roku");
        final List<String> outcomes = new ArrayList<>();
        // Calls the controller directly, not through the manager, with a callback that records
        // each outcome it gets.
        roku.controller.launchAndConnect2(null, false, new DeviceConnector.ConnectionCallback() {
            public void onResponse(int retries, String details, int status) { }
            public void onConnectionSuccess() { outcomes.add("success"); }
            public void onConnectionFailure(BelsarioError error) { outcomes.add("failure"); }
            public void onDisconnection(BelsarioError error) { outcomes.add("disconnection"); }
        });
        // The condition never holds, so this waits the full six seconds, long enough for a late
        // second outcome to be recorded before the check.
        waitFor(() -> false, 6000);
        assertEquals(Arrays.asList("success"), outcomes);
    }

    @Test
    public void netCastPairsOverUdapInstallCheckLaunchesOverDialAndStops() throws Exception {
        Device netcast = found("Hall LG NetCast");
        ServiceLocator.getInstance().selectDevice(netcast);
        pair(netcast, tvs.tv("netcast"));
        // the flows' install check before the launch: DIAL finds the app installed
        assertEquals(Boolean.TRUE, call(cb -> netcast.controller.checkReady(cb)));
        connectAndDisconnect(netcast, tvs.tv("netcast").app("BelsarioNetCast"));
    }

    @Test
    public void xboxAndFireTvLaunchOverDialConnectAndStop() throws Exception {
        // Xbox: its controller's DIAL client launches the receiver with applets, naming the channel; Fire TV: plain DIAL launch
        for (String[] tv : Arrays.asList(new String[]{"Game Room Xbox", "xbox", "BelsarioXbox"},
                new String[]{"Guest Fire TV", "firetv", "BelsarioFireTV"})) {
            Device device = found(tv[0]);
            ServiceLocator.getInstance().selectDevice(device);
            connectAndDisconnect(device, tvs.tv(tv[1]).app(tv[2]));
        }
        assertNotNull(tvs.tv("xbox").app("BelsarioXbox").params().get("deviceid"));
    }

    @Test
    public void chromecastLaunchesConnectsOnItsSyncChannelAndStops() throws Exception {
        StandInChromecast cast = new StandInChromecast("Patio Chromecast", "Chromecast", Collections.singletonMap("B1E5A210", "Belsario Cast"));
        cast.start();
        StandInTvApp receiver = new StandInTvApp().runOn(cast, relay.getUrl());
        try {
            cast.addRoute(RuntimeEnvironment.getApplication(), CastMediaControlIntent.categoryForCast("B1E5A210"));
            Device device = found("Patio Chromecast");
            ServiceLocator.getInstance().selectDevice(device);
            DeviceConnectionManager manager = ServiceLocator.getInstance();
            manager.launchAndConnect(device);
            assertTrue(waitFor(() -> manager.getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED, 60000));
            assertEquals("B1E5A210", cast.getRunningAppId());
            manager.disconnect();
            assertTrue(waitFor(() -> cast.getRunningAppId() == null, 15000));
        } finally {
            receiver.close();
            cast.close();
        }
    }

    @Test
    public void sonyPairsLaunchesAndIsWokenAndKeysReachTheTv() throws Exception {
        // A Sony TV of the Scalar/IRCC kind, as discovery types it
        Device sony = found("Study Sony");
        assertEquals(ScreenType2.SONYTV_2014, sony.deviceType);
        ServiceLocator.getInstance().selectDevice(sony);
        pair(sony, tvs.tv("sony2014"));
        connectAndDisconnect(sony, tvs.tv("sony2014").app("B1E5A210"));

        // Off: the MAC learnt while paired wakes it
        tvs.setOn("sony2014", false);
        assertTrue(waitFor(() -> !sony.isPoweredOn(), 60000));
        // The phone has no IR emitter, so Wake-on-LAN does the waking
        Host.noIrEmitter();
        PowerOnManager power = new PowerOnManager(RuntimeEnvironment.getApplication());
        assertTrue(power.canPowerOn(sony));
        assertEquals(Boolean.TRUE, call(cb -> power.powerOn(sony, 60000, cb)));
        assertFalse(tvs.wolPackets().isEmpty());
        assertTrue(tvs.tv("sony2014").isOn());

        // Roku keypad: keys tapped quickly arrive in order
        Device roku = found("Living Room Roku");
        DeviceCommandRelay keypad = ScreenHandlerFactory.createHandler(roku);
        keypad.sendCommand(CommandRequest.KEY_CODE_UP, null);
        keypad.sendCommand(CommandRequest.KEY_CODE_SELECT, null);
        assertTrue(waitFor(() -> tvs.tv("roku").keys().size() >= 2, 5000));
        assertEquals(Arrays.asList("Up", "Select"), tvs.tv("roku").keys());
    }

    @Test
    public void aPhoneWithoutAnIrServiceSendsNoIr() {
        assertFalse(new IrTransmitter(RuntimeEnvironment.getApplication()).sendOn(ScreenType2.SONYTV_2014));
    }
}
