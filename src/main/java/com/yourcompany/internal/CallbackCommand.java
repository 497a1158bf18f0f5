/*
 * Command whose action hands the callback to doAction, an empty hook that subclasses override;
 * left as is, the callback is never called.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class CallbackCommand<T> extends Command<T> {
    public CallbackCommand() {
    }

    public void doAction(@NonNull ICommandCallback<T> callback) {
    }

    @Override
    public void action(@NonNull ICommandCallback<T> callback) {
        this.doAction(callback);
    }
}
