/*
 * Handles the outcome of the wake key. With sendEnter false it passes the result or error straight
 * through. With sendEnter true it sends ENTER whichever way the wake key went, and the caller then
 * sees only the ENTER outcome.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WakeUpCallback implements ICommandCallback<Boolean> {
    public final LgWebOsSession session;
    public final boolean sendEnter;
    public final ICommandCallback callback;

    public WakeUpCallback(LgWebOsSession parent, boolean sendEnter, ICommandCallback callback) {
        this.session = parent;
        this.sendEnter = sendEnter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        if(sendEnter) {
            Logger.v(LgWebOsSession.TAG, "WAKEUP onSuccess()");
            // Can send ENTER
            Logger.v(LgWebOsSession.TAG, "Invoking ENTER ...");
            this.session.sendKey("ENTER", new WakeUpEnterSuccessCallback(this));
        }
        else {
            if(callback != null) callback.onSuccess(aBoolean);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        if(sendEnter) {
            Logger.v(LgWebOsSession.TAG, "WAKEUP onFailure()");
            // Can send ENTER
            Logger.v(LgWebOsSession.TAG, "Invoking ENTER ...");
            // The wake key's error is dropped here; callback receives ENTER's result instead.
            this.session.sendKey("ENTER", new WakeUpEnterFailureCallback(this));
        }
        else {
            if(callback != null) callback.onFailure(error);
        }
    }
}
