/*
 * Relays the ENTER outcome after a successful wake key, unchanged, to WakeUpCallback's caller. It
 * behaves the same as the failure-path variant, and nothing is reported when that callback is
 * null.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WakeUpEnterSuccessCallback implements ICommandCallback<Boolean> {
    public final WakeUpCallback parent;

    public WakeUpEnterSuccessCallback(@NonNull WakeUpCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        Logger.v(LgWebOsSession.TAG, "ENTER onSuccess()");
        if(parent.callback != null) parent.callback.onSuccess(aBoolean);
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(LgWebOsSession.TAG, "ENTER onFailure()");
        if(parent.callback != null) parent.callback.onFailure(error);
    }
}
