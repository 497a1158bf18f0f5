/*
 * A single shared instance registers itself once for the application's activity callbacks and
 * counts started activities. Listeners are called only when that count moves from 0 to 1 or from 1
 * to 0. They live in a copy-on-write set, so a listener added or removed during a notification
 * does not disturb the loop in progress.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.utils.Logger;

/**
 * Follows the host app's activities to tell whether the app is in the foreground: it is while at
 * least one of its activities is started. Listeners hear each change, on the main thread.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "AppStateMonitor";

    public static AppStateMonitor instance;

    public final CopyOnWriteArraySet<AppStateListener> listeners = new CopyOnWriteArraySet<>();
    public Application application;
    /**
     * Started minus stopped activities. Switching from A to B, when B starts before A stops, goes
     * 1, 2, 1, so no background event fires.
     */
    public int startedActivities = 0;

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    /**
     * Starts following the application's activities; a second call does nothing.
     */
    public synchronized void init(@NonNull Application application) {
        // Without this guard a second call would register the callbacks again and count each start
        // twice.
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(@NonNull AppStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull AppStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            Logger.d(TAG, "App entered foreground");
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Ignores a stop with no matching start, such as one for an activity started before init,
        // so the count never goes negative.
        if (startedActivities == 0) {
            return;
        }
        startedActivities--;
        if (startedActivities == 0) {
            Logger.d(TAG, "App entered background");
            for (AppStateListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
