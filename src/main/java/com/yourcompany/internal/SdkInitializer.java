/*
 * Initialization builds an update client around a DeviceCacheSanitizer and runs its sanitize step
 * at once; the version string passed in does not change the result.
 */
package com.yourcompany.internal;

public class SdkInitializer {

    public static void initialize() {
        UpdateClientFactory.create("6.7.7-ug-rc9").sanitize();
    }

    public static class UpdateClientFactory {
        public static UpdateSanitizer create(String version) {
            switch (version) {
            }

            DeviceCacheSanitizer sanitizer = new DeviceCacheSanitizer();
            return new DefaultUpdateClient(sanitizer);
        }
    }
}
