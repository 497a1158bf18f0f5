/*
 * Posted to the UI thread when a DIAL install poll finds the app; reports true to the poll's
 * callback.
 */
package com.yourcompany.internal;

public class PollSuccessNotifier implements Runnable {
    public final PollCallback.ForDialApp pollCallback;

    public PollSuccessNotifier(PollCallback.ForDialApp pollCallback) {
        this.pollCallback = pollCallback;
    }

    @Override
    public void run() {
        this.pollCallback.pollTask.callback.onSuccess(true);
    }
}
