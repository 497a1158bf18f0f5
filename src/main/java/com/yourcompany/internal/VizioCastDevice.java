package com.yourcompany.internal;

/**
 * Device service that reports the VIZIO SmartCast device type for VIZIOCAST services.
 */
public class VizioCastDevice extends DeviceService {

    public VizioCastDevice() {
        super();
    }

    @Override
    public DeviceType2 getDeviceType() {
        // serviceType must be set before this is called. Any type other than VIZIOCAST maps to
        // UNKNOWN.
        if (serviceType.equals(PlatformType.VIZIOCAST))
            return DeviceType2.VIZIO_SMARTCAST;

        return DeviceType2.UNKNOWN;
    }
}
