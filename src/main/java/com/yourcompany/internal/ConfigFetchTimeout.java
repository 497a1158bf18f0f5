/*
 * Races a config fetch against a timer and reports one outcome to the listener. start clears
 * delivered, schedules a task that reports failure after timeoutInSecs, and registers
 * configCallback with the ConfigManager singleton. Whichever of the callback or the timer reaches
 * onConfigFetched first sets delivered under the lock, stops both sources and notifies the
 * listener. Later arrivals return early.
 */
package com.yourcompany.internal;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigFetchTimeout {
    public static final String TAG = "a2";
    public final ConfigFetchListener listener;
    public Future<?> timeoutTask;
    /**
     * Guarded by this; true once an outcome has gone to the listener.
     */
    private boolean delivered;

    public ICommandCallback<SDKMode> configCallback = new ICommandCallback<SDKMode>() {
        @Override
        public void onSuccess(SDKMode config) {
            Logger.d(TAG, "Config fetch success callback");
            onConfigFetched(true);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.d(TAG, "Config fetch failure callback " + error.getMessage());
            onConfigFetched(false);
        }
    };

    public ConfigFetchTimeout(ConfigFetchListener listener) {
        this.listener = listener;
    }

    public void start(Long timeoutInSecs) {
        synchronized (this) {
            // Resetting lets the same instance be started again after an earlier outcome.
            delivered = false;
        }
        // The timer is scheduled before the callback is registered, so a callback that fires
        // during registration finds timeoutTask set and can cancel it.
        scheduleTimeout(timeoutInSecs);
        registerConfigCallback();
    }

    public void stop() {
        cancelTimeout();
        unregisterConfigCallback();
    }

    // Reports a failed fetch if the config has not arrived within the timeout
    public final void scheduleTimeout(Long timeoutInSecs) {
        timeoutTask = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                onConfigFetched(false);
            }
        }, timeoutInSecs, TimeUnit.SECONDS);
    }

    public final void registerConfigCallback() {
        ConfigManager.getInstance().addConfigFetchCallback(configCallback);
    }

    public final void onConfigFetched(boolean didSucceed) {
        synchronized (this) {
            if (delivered) {
                return;
            }
            delivered = true;
        }
        // Cancels the timer and unregisters the callback, so neither source fires again for this
        // run.
        stop();
        if (listener != null) {
            listener.onConfigFetched(didSucceed);
        }
    }

    public final void cancelTimeout() {
        if (timeoutTask != null) {
            // Passing true interrupts the timer task if it is already running.
            timeoutTask.cancel(true);
        }
    }

    public final void unregisterConfigCallback() {
        ConfigManager.getInstance().removeConfigFetchCallback(configCallback);
    }
}
