/*
 * Shared constants for the SDK: broadcast action and extra names, preference and log tags,
 * identifier keys, retry count, and timing values in milliseconds or seconds.
 */
package com.yourcompany.internal;

public class AppConstants {

    /**
     * The action names all share the tv.belsario.action. prefix, while the one extra uses
     * tv.belsario.EXTRA.
     */
    public static final String ACTION_SDK_MODE_CHANGED = "tv.belsario.action.SDK_MODE_CHANGED";
    public static final String ACTION_DEVICE_CACHE_CHANGED = "tv.belsario.action.DEVICE_CACHE_CHANGED";
    public static final String EXTRA_DEVICE_CACHE_DEVICE_ID = "tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID";
    public static final String ACTION_SELECTED_DEVICE_STATE_CHANGED = "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED";
    public static final String ACTION_CARD_DISMISSED = "tv.belsario.action.CARD_DISMISSED";
    public static final String ACTION_CURRENT_VIDEO_INFO_UPDATED = "tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED";
    public static final String ACTION_APPLICATION_ENTERED_BACKGROUND = "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";
    public static final String ACTION_APPLICATION_ENTERED_FOREGROUND = "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";
    public static final String ACTION_DEVICE_CLIENT_RECONNECTION = "tv.belsario.action.DEVICE_CLIENT_RECONNECTION";

    public static final String PREFERENCES_NAME = "clasp_local_preferences";
    public static final String PERFORMANCE_TESTING_TAG = "PerformanceTesting";
    public static final String STORAGE_TAG = "BelsarioStorage";
    /**
     * Computed in int arithmetic as 4*60*60*1000 = 14,400,000 ms, well inside int range before
     * widening to long.
     */
    public static final long DEVICE_CACHE_TTL_MS = 4 * 60 * 60 * 1000; // 4 hours
    public static final int RETRY_COUNT = 3;

    public static final String LOG_TAG = "Belsario";
    public static final String PLACEHOLDER_DEVICE_ID = "vzb0000000";
    public static final String APP_ID_KEY = "appid";
    public static final String DEVICE_ID_KEY = "deviceid";
    /**
     * In seconds, unlike the millisecond delays below: 180 s is 3 minutes.
     */
    public static final int SESSION_TIMEOUT_SECONDS = 180;

    public static final long DELAY_SHORT_MS = 1000;  // 1 second
    public static final long DELAY_MEDIUM_MS = 2000;  // 2 seconds
    public static final long DELAY_LONG_MS = 60000; // 1 minute
    public static final long TIMEOUT_MS = 4000;        // 4 seconds
    public static final long POLL_INTERVAL_MS = 60000; // 60 seconds
}
