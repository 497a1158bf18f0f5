package com.yourcompany.internal;

public class DeviceCacheSanitizer extends UpdateSanitizer {
    public static final String TAG = "DefaultUpdateSanitizer";

    @Override
    public void sanitize() {
        logEntry(TAG, "Wiping DeviceCache...");
        // The only cleanup here is ClientKeyStore.clearBssidServices.
        ClientKeyStore.clearBssidServices();
    }
}
