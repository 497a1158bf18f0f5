// Stand-in for Google Play services' cast.LaunchOptions (not served here).
package com.google.android.gms.cast;

/**
 * Keeps only two flags, while the Play services LaunchOptions also carries a locale.
 */
public final class LaunchOptions {
    private boolean relaunchIfRunning;
    private boolean androidReceiverCompatible;

    public boolean getRelaunchIfRunning() { return relaunchIfRunning; }
    public boolean getAndroidReceiverCompatible() { return androidReceiverCompatible; }

    public static final class Builder {
        private final LaunchOptions options = new LaunchOptions();

        public Builder setRelaunchIfRunning(boolean relaunch) { options.relaunchIfRunning = relaunch; return this; }
        public Builder setAndroidReceiverCompatible(boolean compatible) { options.androidReceiverCompatible = compatible; return this; }
        public LaunchOptions build() { return options; }
    }
}
