package tv.belsario.utils.ads;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Keeps the device's advertising id (and the user's limit-ad-tracking choice) at hand for the
 * metrics. The id is read off the main thread, once at start and again each time the app comes to
 * the foreground, since the user may have reset it meanwhile. (The ad id service itself is a
 * stand-in in stubs/java.)
 */
public class AndroidCacheAdvertisingIdClient implements AppStateListener {

    public static final String TAG = "AdIdClient";

    public static AndroidCacheAdvertisingIdClient instance;

    @Nullable
    public volatile String advertisingId;
    public volatile boolean limitAdTrackingEnabled = false;

    public static synchronized AndroidCacheAdvertisingIdClient getInstance() {
        if (instance == null) {
            instance = new AndroidCacheAdvertisingIdClient();
        }
        return instance;
    }

    /**
     * Reads the id in the background and caches it. A failure keeps the cached value.
     */
    public void fetchAndCacheAdId() {
        // The application the SDK was started with (init starts the monitor first).
        final Context context = AppStateMonitor.getInstance().application;
        if (context == null) {
            Logger.w(TAG, "SDK not started; advertising id not fetched");
            return;
        }
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = info.getId();
                    limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                    Logger.d(TAG, "Cached advertising id, limit ad tracking = " + limitAdTrackingEnabled);
                } catch (Exception e) {
                    Logger.w(TAG, "Could not fetch advertising id: " + e);
                }
            }
        });
    }

    /**
     * Fetches the id again whenever the app comes to the foreground.
     */
    public void listenForAppStateChanges() {
        AppStateMonitor.getInstance().addListener(this);
    }

    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    @Override
    public void onForeground() {
        fetchAndCacheAdId();
    }

    @Override
    public void onBackground() {
    }
}
