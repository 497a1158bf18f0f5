/*
 * Declares three integer state constants and getters for a device's pairing flag, connection
 * state, port, id and name.
 */
package com.yourcompany.internal;

public interface DeviceStatus {

    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;

    boolean isPaired();

    CachedItem getConnectionState();

    int getPort();

    String getDeviceId();

    String getDeviceName();

} // End of DeviceStatus
