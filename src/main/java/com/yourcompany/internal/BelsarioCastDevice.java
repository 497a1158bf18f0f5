package com.yourcompany.internal;

/**
 * A device found over mDNS as an AirPlay receiver (see DeviceInfoParser), with the OS version its
 * TXT record gives.
 */
public class BelsarioCastDevice extends SsdpInstance {

    public String osVersion = UNKNOWN_VALUE;

    public BelsarioCastDevice() {
        super();
    }

    @Override
    public ScreenType2 getDeviceType() {
        if (serviceType == PlatformType.AIRPLAY) {
            return ScreenType2.APPLETV;
        }
        return ScreenType2.UNKNOWN;
    }
}
