/*
 * Tracks whether the phone is on Wi-Fi or Ethernet, and which Wi-Fi it is on, as one immutable
 * NetworkInfo snapshot that readers get directly. The constructor reads the network once, then
 * registers a default network callback whose events each post refresh to the main thread. refresh
 * compares the local flag, SSID and BSSID with the snapshot. Only on a difference does it build a
 * new snapshot and pass it to every registered callback. The join counter and the default network
 * id both come from these snapshots.
 */
package tv.belsario.environment.net.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * The network manager over Android's ConnectivityManager and WifiManager. The system's default
 * network callbacks make it read the network again (on the main thread); callbacks hear of a
 * change when the phone joins or leaves a local network or moves to another Wi-Fi.
 */
public class AndroidNetworkManager implements INetworkManager {
    public static final String TAG = "AndroidNetworkManager";

    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    /**
     * A copy-on-write set lets callbacks be added or removed from any thread while refresh
     * iterates, and a callback added twice is held once.
     */
    private final Set<NetworkChangeCallback> callbacks = new CopyOnWriteArraySet<>();
    /**
     * Starting as disconnected makes the constructor's first refresh count as a change when the
     * phone is already on a local network.
     */
    private volatile NetworkInfo networkInfo = NetworkInfo.disconnected();
    /**
     * Raised once per change that ends on a local network: Wi-Fi A, then Wi-Fi B, then off gives
     * 2.
     */
    private volatile int wifiOnCount;

    public AndroidNetworkManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reading before registering makes getNetworkInfo right before any system event; this
        // first read runs on the constructing thread, later ones on the main thread.
        refresh();
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            // Which Network changed is ignored, because refresh asks ConnectivityManager for the
            // active network itself.
            @Override
            public void onAvailable(@NonNull Network network) {
                refreshOnMain();
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                refreshOnMain();
            }

            @Override
            public void onLost(@NonNull Network network) {
                refreshOnMain();
            }
        });
    }

    /**
     * System callbacks arrive off the main thread; posting keeps later refreshes, and the
     * notifications they cause, on the main thread.
     */
    private void refreshOnMain() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /** Reads the network; tells the callbacks when it differs from what was known. */
    public final void refresh() {
        NetworkInfo old = networkInfo;
        boolean local = isOnLocalNetwork();
        // Both stay "" off a local network, and also on one when WifiInfo is null.
        String ssid = "";
        String bssid = "";
        if (local && wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = unquote(wifiInfo.getSSID());
                bssid = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
            }
        }
        // Capability events often fire with nothing changed; returning here keeps the session id
        // and the counter as they are.
        if (local == old.isConnectedToLocalNetwork() && ssid.equals(old.getSsid()) && bssid.equals(old.getBssid())) {
            return;
        }
        String sessionId = "";
        // Leaving the local network gives an empty session id; each join gets a new random one.
        if (local) {
            wifiOnCount++;
            sessionId = UUID.randomUUID().toString();
        }
        networkInfo = new NetworkInfo(local, ssid, bssid, sessionId);
        Logger.d(TAG, "Network changed: " + networkInfo);
        for (NetworkChangeCallback callback : callbacks) {
            callback.onNetworkInfoChange(networkInfo);
        }
    }

    /**
     * Only a connected active Wi-Fi or Ethernet network counts as local; cellular or no network
     * gives false.
     */
    @SuppressWarnings("deprecation")
    private boolean isOnLocalNetwork() {
        android.net.NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        return active != null && active.isConnected()
                && (active.getType() == ConnectivityManager.TYPE_WIFI || active.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Strips one surrounding pair of double quotes, so "\"Home\"" becomes Home; a lone quote
     * (length 1) is returned as is, and null becomes "".
     */
    private static String unquote(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @NonNull
    @Override
    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public void addNetworkChangeCallback(@NonNull NetworkChangeCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeNetworkChangeCallback(@NonNull NetworkChangeCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public int getWifiOnCount() {
        return wifiOnCount;
    }

    @NonNull
    @Override
    public String getDefaultNetworkId() {
        // Changes only when refresh stores a new snapshot, and is "" off Wi-Fi.
        return networkInfo.getBssid();
    }
}
