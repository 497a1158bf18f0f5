/*
 * Callbacks for app store launches. The top-level class is the first stage of
 * LgWebOsSession.launchAppStoreAndWait: on launch success it starts foreground polling with an
 * AppStoreDelayCallback, which later reaches back through the session and callback fields.
 * ForDialUdap serves DialUdapConnection launches instead; it does no polling and reports success
 * after a fixed 7000 ms wait through DelayedSuccessRunnable.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStoreLaunchCallback implements ICommandCallback<Boolean> {
    public final LgWebOsSession session;
    public final ICommandCallback callback;
    public AppStoreLaunchCallback(LgWebOsSession parent, ICommandCallback callback) {
        this.session = parent;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean result) {
        // The launch result is dropped here; the caller's callback is only invoked later, from the
        // foreground poll or its delayed success.
        session.waitForAppStoreForeground(new AppStoreDelayCallback(this));
    }

    @Override
    public void onFailure(BelsarioError error) {
        callback.onFailure(error);
    }

    public static class ForDialUdap implements ICommandCallback<Boolean> {

        public final DialUdapConnection connection;
        public final ICommandCallback callback;

        public ForDialUdap(DialUdapConnection conn, ICommandCallback cb) {
            connection = conn;
            callback = cb;
        }

        @Override
        public void onSuccess(Boolean result) {
            // Report success only after a delay.
            AsyncManager.runOnUIDelayed(new DelayedSuccessRunnable(this), 7000L);
        }

        @Override
        public void onFailure(BelsarioError error) {

            Logger.d(DialUdapConnection.TAG, "Launch app store failed!");
            callback.onFailure(error);
        }
    }
}
