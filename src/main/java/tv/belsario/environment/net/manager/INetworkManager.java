package tv.belsario.environment.net.manager;

import androidx.annotation.NonNull;

import tv.belsario.environment.net.info.NetworkInfo;

/**
 * Watches the phone's network and tells callbacks when it changes.
 */
public interface INetworkManager {

    interface NetworkChangeCallback {
        void onNetworkInfoChange(@NonNull NetworkInfo newNetworkInfo);
    }

    @NonNull
    NetworkInfo getNetworkInfo();

    void addNetworkChangeCallback(@NonNull NetworkChangeCallback callback);

    void removeNetworkChangeCallback(@NonNull NetworkChangeCallback callback);

    /** How many times the phone has joined a local network since this manager started. */
    int getWifiOnCount();

    /** The id stored data of the current network is kept under: its BSSID ("" off Wi-Fi). */
    @NonNull
    String getDefaultNetworkId();
}
