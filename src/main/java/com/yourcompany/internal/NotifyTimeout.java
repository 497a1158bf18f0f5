/*
 * Runnable that fails the poll with an EXCEEDED_TIMEOUT error if the PollTask is not yet done. It
 * marks the task done first, so a success or failure that arrives afterwards is not reported.
 */
package com.yourcompany.internal;

import tv.belsario.utils.BelsarioError;

public class NotifyTimeout implements Runnable {
    public final PollCallback pollCallback;

    public NotifyTimeout(PollCallback pollCallback) {
        this.pollCallback = pollCallback;
    }
    @Override
    public void run() {
        // make sure we are not double calling back
        AppInstallPoller.PollTask task = pollCallback.pollTask;
        if (!task.done) {
            task.done = true;
            BelsarioError err = BelsarioError.newError("EXCEEDED_TIMEOUT", "Timed out polling for app install");
            task.callback.onFailure(err);
        }
    }
}
