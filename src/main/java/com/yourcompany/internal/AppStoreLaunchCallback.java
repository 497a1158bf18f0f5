package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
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
        // The launch result itself is ignored. Success only starts polling until the store is in
        // the foreground.
        session.waitForAppStoreForeground(new AppStoreDelayCallback(this));
    }

    @Override
    public void onFailure(BelsarioError error) {
        // A launch failure skips the foreground check.
        callback.onFailure(error);
    }
}
