/*
 * Runs as an update sanitizer: it logs the wipe under its tag, then clears stored BSSID services
 * through PreferenceStore.
 */
package com.yourcompany.internal;

public class DeviceCacheSanitizer extends AbstractUpdateSanitizer {
    public static final String TAG = "DefaultUpdateSanitizer";

    @Override
    public void sanitize() {
        logEntry(TAG, "Wiping DeviceCache...");
        // The only cleanup here is PreferenceStore.clearBssidServices.
        PreferenceStore.clearBssidServices();
    }
}
