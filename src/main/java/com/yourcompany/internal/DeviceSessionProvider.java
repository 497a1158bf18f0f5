/*
 * Supplies a DeviceSelectionPolicy session and takes the Device to work with.
 */
package com.yourcompany.internal;

public interface DeviceSessionProvider {
    DeviceSelectionPolicy getSession();

    void setDevice(Device device);
}
