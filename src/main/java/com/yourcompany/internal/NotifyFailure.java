/*
 * Runnable that passes the stored error to the poll's caller through onFailure, but only if the
 * PollTask is not done yet. It sets done first, so a later success or timeout does nothing.
 */
package com.yourcompany.internal;

import tv.belsario.utils.BelsarioError;

public class NotifyFailure implements Runnable {
    public final PollCallback pollCallback;
    public final BelsarioError error;

    public NotifyFailure(PollCallback pollCallback, BelsarioError error) {
        this.pollCallback = pollCallback;
        this.error = error;
    }
    @Override
    public void run() {
        // make sure we are not double calling back
        AppInstallPoller.PollTask task = pollCallback.pollTask;
        if (!task.done) {
            task.done = true;
            task.callback.onFailure(error);
        }
    }
}
