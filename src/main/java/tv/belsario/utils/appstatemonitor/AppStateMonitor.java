package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.Logger;

/**
 * Follows the host app's activities once init has registered it with the Application: the app is
 * in the foreground while at least one of its activities is started. Listeners hear each change.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "AppStateMonitor";

    private static AppStateMonitor instance;

    private final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedActivities;

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    /**
     * A second init with the same Application keeps the one registration.
     */
    public synchronized void init(Application application) {
        if (this.application == application) return;
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(AppStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            Logger.d(TAG, "App came to the foreground");
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            Logger.d(TAG, "App went to the background");
            for (AppStateListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
