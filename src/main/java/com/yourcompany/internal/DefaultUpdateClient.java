/*
 * Runs the wrapped sanitizer once per version string and uses PreferenceStore to remember which
 * versions have been handled.
 */
package com.yourcompany.internal;

public class DefaultUpdateClient extends AbstractUpdateSanitizer {

    public static final String TAG = "UpdateCheckDecorator";

    public UpdateSanitizer delegate;

    public DefaultUpdateClient(UpdateSanitizer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void sanitize() {

        String currentVersion = "6.7.7-ug-rc9";

        // The version is marked only after delegate.sanitize returns, so an exception thrown from
        // it leaves the version unmarked and the next call retries.
        if(!PreferenceStore.isUpdateCheckPerformed(currentVersion)) {

            logEntry(TAG, String.format("Sanitizing update for new version: %s", currentVersion));

            // Perform update on the delegate.
            delegate.sanitize();

            // Mark the update as handled for this version.
            PreferenceStore.markUpdateCheckPerformed(currentVersion);

        }
    }

}
