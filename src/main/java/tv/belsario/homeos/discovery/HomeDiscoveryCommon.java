package tv.belsario.homeos.discovery;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener handling shared by discovery implementations: the implementation watches for device
 * changes only while at least one listener is registered ({@link #subscribe()} with the first,
 * {@link #unsubscribe()} after the last) and calls {@link #notifyDiscoveryListeners()} on a change.
 */
public abstract class HomeDiscoveryCommon implements HomeDiscovery {

    public final CopyOnWriteArrayList<DiscoveryListener> discoveryListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts watching for device changes.
     */
    protected abstract void subscribe();

    /**
     * Stops watching for device changes.
     */
    protected abstract void unsubscribe();

    @Override
    public synchronized void addDiscoveryListener(@NonNull DiscoveryListener listener) {
        if (discoveryListeners.addIfAbsent(listener) && discoveryListeners.size() == 1) {
            subscribe();
        }
    }

    @Override
    public synchronized void removeDiscoveryListener(@NonNull DiscoveryListener listener) {
        if (discoveryListeners.remove(listener) && discoveryListeners.isEmpty()) {
            unsubscribe();
        }
    }

    /**
     * Gives every listener the current device list.
     */
    public void notifyDiscoveryListeners() {
        if (discoveryListeners.isEmpty()) {
            return;
        }
        List<HomeDevice> devices = getDevices();
        for (DiscoveryListener listener : discoveryListeners) {
            listener.onDevicesChanged(devices);
        }
    }
}
