package tv.belsario.homeos.discovery;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The TVs the SDK has found ({@code BelsarioContext.getHomeDiscovery()}).
 */
public interface HomeDiscovery {

    /**
     * Told each time the list of found devices changes.
     */
    interface DiscoveryListener {
        void onDevicesChanged(@NonNull List<HomeDevice> devices);
    }

    /**
     * The devices found so far, in the SDK's order; a new list on each call.
     */
    @NonNull
    List<HomeDevice> getDevices();

    void addDiscoveryListener(@NonNull DiscoveryListener listener);

    void removeDiscoveryListener(@NonNull DiscoveryListener listener);
}
