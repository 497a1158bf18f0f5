/*
 * Relays the ENTER outcome after a failed wake key to WakeUpCallback's caller. A failed wake key
 * followed by a good ENTER therefore reports success, and a null callback means only logging.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WakeUpEnterFailureCallback implements ICommandCallback<Boolean> {

    public final WakeUpCallback parent;

    public WakeUpEnterFailureCallback(@NonNull WakeUpCallback parent) {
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
