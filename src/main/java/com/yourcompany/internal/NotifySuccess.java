/*
 * Runnable that reports true to the poll's caller, but only when the PollTask's done flag is still
 * false. It sets the flag first, so no later failure or timeout is delivered.
 */
package com.yourcompany.internal;

public class NotifySuccess implements Runnable {
    public final PollCallback pollCallback;

    public NotifySuccess(PollCallback pollCallback) {
        this.pollCallback = pollCallback;
    }

    @Override
    public void run() {
        // make sure we are not double calling back
        AppInstallPoller.PollTask task = pollCallback.pollTask;
        if (!task.done) {
            task.done = true;
            task.callback.onSuccess(true);
        }
    }
}
