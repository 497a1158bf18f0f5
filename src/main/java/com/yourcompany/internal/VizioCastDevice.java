package com.yourcompany.internal;

/**
 * Device service that reports the VIZIO SmartCast device type for VIZIOCAST services.
 */
public class VizioCastDevice extends SsdpInstance {

    public VizioCastDevice() {
        super();
    }

    @Override
    public ScreenType2 getDeviceType() {
        // serviceType must be set before this is called. Any type other than VIZIOCAST maps to
        // UNKNOWN.
        if (serviceType.equals(PlatformType.VIZIOCAST))
            return ScreenType2.VIZIO_SMARTCAST;

        return ScreenType2.UNKNOWN;
    }
}
