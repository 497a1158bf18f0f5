/*
 * Callbacks that decide, after each availability check in an install poll, whether to stop the
 * poll task's timer and what to post to the UI thread. The outer class counts misses itself in the
 * task's attempts field, while ForDialApp passes misses to DialApp.PollTask.onPollFailed.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PollCallback implements ICommandCallback<Boolean> {
    public final AppInstallPoller.PollTask pollTask;

    public PollCallback(AppInstallPoller.PollTask pollTask) {
        this.pollTask = pollTask;
    }

    @Override
    public void onSuccess(Boolean isAppInstalled) {
        if (isAppInstalled) {
            pollTask.timer.cancel();
            AsyncManager.runOnUI(new NotifySuccess(this));
        } else {
            // A false result counts as a miss; with MAX_ATTEMPTS of n, the (n+1)th miss cancels
            // the timer and reports a timeout.
            if (++pollTask.attempts > pollTask.MAX_ATTEMPTS) {
                pollTask.timer.cancel();
                AsyncManager.runOnUI(new NotifyTimeout(this));
            } else {
                Logger.d(AppInstallPoller.TAG, "Polling for app with id = " + pollTask.owner.appManager.getStatusMethod() + "; retry = " + pollTask.attempts + " prev call falsed");
            }
        }
    }

    @Override
    public void onFailure(BelsarioError err) {
        // Errors add to the same count as false results, but end with NotifyFailure carrying the
        // last error.
        if (++pollTask.attempts > pollTask.MAX_ATTEMPTS) {
            pollTask.timer.cancel();
            AsyncManager.runOnUI(new NotifyFailure(this, err));
        } else {
            Logger.d(AppInstallPoller.TAG, "Polling for app with id = " + pollTask.owner.appManager.getStatusMethod() + "; retry = " + pollTask.attempts + " prev call failed");
        }
    }

    /**
     * The same callback for DialApp.PollTask, which counts the misses itself.
     */
    public static class ForDialApp implements ICommandCallback<Boolean> {
        public final DialApp.PollTask pollTask;

        public ForDialApp(DialApp.PollTask pollTask) {
            this.pollTask = pollTask;
        }

        @Override
        public void onSuccess(Boolean result) {
            boolean installed = result;

            if (installed) {
                pollTask.timer.cancel();
                // Post to UI
                AsyncManager.runOnUI(new PollSuccessNotifier(this));
            } else {
                // onPollFailed ends the poll after more than 180 misses, about three minutes at
                // one check per second.
                pollTask.onPollFailed();
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            pollTask.onPollFailed();
        }
    }
}
