/*
 * Last hop of a key press: it relays the key sender's result or error unchanged to the caller held
 * by the parent MouseSocketCallback, logging each. When that callback is null the outcome is only
 * logged.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SendKeyCallback implements ICommandCallback<Boolean> {
    public final MouseSocketCallback parent;
    public SendKeyCallback(@NonNull MouseSocketCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Boolean result) {
        Logger.v(LgWebOsSession.TAG, "cmdSendKeyWithMouseController:sendKey onSuccess() " + result);
        if(parent.callback != null) parent.callback.onSuccess(result);
    }

    @Override
    public void onFailure(@Nullable BelsarioError error) {
        Logger.v(LgWebOsSession.TAG, "cmdSendKeyWithMouseController:sendKey onFailure()");
        if(parent.callback != null) parent.callback.onFailure(error);
    }
}
