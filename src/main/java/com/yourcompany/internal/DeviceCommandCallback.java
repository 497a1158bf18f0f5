/*
 * Receives the result of the task's smart-install check: a success is passed to
 * OnUiSuccessRunnable on the UI thread, and a failure finishes the task at once without looking at
 * the error.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class DeviceCommandCallback implements ICommandCallback<Object> {

    @NonNull
    public final DeviceSessionTask task;
    /**
     * Constructor
     */
    public DeviceCommandCallback(@NonNull final DeviceSessionTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(@NonNull Object info) {
        AsyncManager.runOnUI(new OnUiSuccessRunnable(this, info));
    }

    @Override
    public void onFailure(BelsarioError error) {
        task.onFinish();
    }
}
