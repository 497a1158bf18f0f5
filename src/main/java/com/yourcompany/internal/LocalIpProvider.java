/*
 * Supplies an IP for local reachability checks. It returns none when no devices are known.
 * Otherwise it uses the connected device's address, falling back to the first device in sorted
 * order.
 */
package com.yourcompany.internal;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;

public class LocalIpProvider implements LocalReachabilityIpProvider {
    @Nullable
    @Override
    public String getInternalIp() {
        ArrayList<Device> devices = DeviceManager2.getInstance().getSortedDevices();
        // An empty device list returns null even when a connected device is set, because this
        // check comes first.
        if (devices.size() == 0) {
            return null;
        }
        Device connectedDevice = ServiceLocator.getInstance().getConnectedDevice();
        if (connectedDevice != null) {
            return connectedDevice.ipAddress;
        }
        // Sorted order decides the fallback; a null first entry yields null.
        Device firstDevice = devices.iterator().next();
        if (firstDevice != null) {
            return firstDevice.ipAddress;
        }

        return null;
    }
}
