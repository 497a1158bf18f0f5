/*
 * Checks that Environment follows Wi-Fi changes it learns through ConnectivityManager network
 * callbacks. Robolectric shadows play the system: setWifi rewrites the active network info and
 * then calls every registered NetworkCallback. The test reads Environment's connection flag, the
 * NetworkInfo snapshots passed to its listeners and counters on its network manager.
 */
package tv.belsario.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.environment.net.info.NetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Sets what the system reports, then tells the registered callbacks as the system would. */
    private void setWifi(boolean on) {
        // The active network info is updated before the callbacks fire, so code that reacts to
        // onAvailable or onLost reads the new state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on));
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (on) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        // Idling the main looper runs whatever the callbacks posted to the main thread, so the
        // asserts that follow see the finished update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiOnAndOffReachCallbacks() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf(wifiInfo).setBSSID("aa:bb:cc:dd:ee:ff");
        // Connection info is set before any change so that listeners can report this SSID and
        // BSSID once Wi-Fi comes up.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Wi-Fi is reported off before init, so Environment starts disconnected and the first
        // setWifi(true) is a real change.
        setWifi(false);
        Environment.init(app);
        assertFalse(Environment.isConnectedToLocalNetwork());

        final List<NetworkInfo> seen = new ArrayList<>();
        Environment.addNetworkChangeCallback(seen::add);

        setWifi(true);
        assertTrue(Environment.isConnectedToLocalNetwork());
        assertEquals(1, seen.size());
        assertEquals("home", seen.get(0).getSsid());
        assertEquals("aa:bb:cc:dd:ee:ff", Environment.getNetworkManager().getDefaultNetworkId());
        String firstSession = seen.get(0).getSessionId();

        setWifi(false);
        assertFalse(Environment.isConnectedToLocalNetwork());
        assertFalse(seen.get(1).isConnectedToLocalNetwork());

        setWifi(true);
        // Each setWifi call produced one listener event, three in all, while only the two on
        // transitions count toward getWifiOnCount, and reconnecting issues a fresh session id.
        assertEquals(3, seen.size());
        assertEquals(2, Environment.getNetworkManager().getWifiOnCount());
        assertNotEquals(firstSession, seen.get(2).getSessionId());
    }
}
