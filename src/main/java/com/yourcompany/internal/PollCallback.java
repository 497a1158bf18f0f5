package com.yourcompany.internal;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PollCallback implements ICommandCallback<Boolean> {
    public final DialApp.PollTask pollTask;

    public PollCallback(DialApp.PollTask pollTask) {
        this.pollTask = pollTask;
    }

    @Override
    public void onSuccess(Boolean result) {
        boolean installed = result;

        // true only for RUNNING or STOPPED. The timer is cancelled first so no further ticks
        // start, then success is posted to the UI thread.
        if (installed) {
            pollTask.timer.cancel();
            // Post to UI
            AsyncManager.runOnUI(new PollSuccessNotifier(this));
        } else {
            pollTask.onPollFailed();
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        // Any check failure counts toward the poll limit, as an absent app does.
        pollTask.onPollFailed();
    }
}
