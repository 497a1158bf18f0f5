package com.yourcompany.internal;

/**
 * Told once whether the config fetch a ConfigFetchTimeout waits for succeeded in time.
 */
public interface ConfigFetchListener {
    void onConfigFetched(boolean isSuccess);
}
