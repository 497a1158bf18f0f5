package com.yourcompany.internal;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Passes app store launch results on to the wrapped callback. Failures go through at once; success
 * is held back.
 */
public class AppStoreLaunchCallback implements ICommandCallback<Boolean> {

    public final DialUdapConnection connection;
    public final ICommandCallback callback;

    public AppStoreLaunchCallback(DialUdapConnection conn, ICommandCallback cb) {
        connection = conn;
        callback = cb;
    }

    /**
     * The result value is ignored, so even false is reported as success true, 7000 ms later on the
     * UI thread.
     */
    @Override
    public void onSuccess(Boolean result) {
        // Report success only after a delay.
        AsyncManager.runOnUIDelayed(new DelayedSuccessRunnable(this), 7000L);
    }

    @Override
    public void onFailure(BelsarioError error) {

        Logger.d(DialUdapConnection.TAG, "Launch app store failed!");
        // The wrapped callback must be non-null, or this throws.
        callback.onFailure(error);
    }
}
