/*
 * Polls once a second to learn whether an app is installed, by asking an AppStatusChecker. Each
 * tick passes a new PollCallback wrapping the PollTask to checkAppInstalled. The task holds the
 * timer, the caller's callback and a done flag, which the Notify runnables check and set so the
 * caller hears one outcome at most.
 */
package com.yourcompany.internal;

import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.utils.ICommandCallback;

public class AppInstallPoller {
    public static final String TAG = "w9";

    public AppStatusChecker appManager;

    public AppInstallPoller(AppStatusChecker appManager) {
        this.appManager = appManager;
    }

    /**
     * Each call gets its own Timer and task. The first check runs at once (delay 0), then every
     * 1000 ms.
     */
    public void pollForAppInstall(final ICommandCallback<Boolean> callback) {
        Timer t = new Timer();
        PollTask task = new PollTask(t, callback);
        t.scheduleAtFixedRate(task, 0, 1000);
    }

    public final class PollTask extends TimerTask {
        public final AppInstallPoller owner;
        public ICommandCallback<Boolean> callback;
        public Timer timer;
        /**
         * Set by NotifySuccess, NotifyFailure or NotifyTimeout just before they call back; once
         * true, the other two do nothing.
         */
        public boolean done;
        /**
         * At the one-second period, 180 attempts span three minutes.
         */
        public final int MAX_ATTEMPTS = 180; // 180 secs = 3 mins
        public int attempts = 0;

        public PollTask(Timer t, ICommandCallback<Boolean> callback) {
            super();
            owner = AppInstallPoller.this;
            this.callback = callback;
            timer = t;
            done = false;
        }

        @Override
        public void run() {
            appManager.checkAppInstalled(new PollCallback(this));
        }
    }
}
