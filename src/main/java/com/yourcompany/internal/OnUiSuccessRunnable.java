/*
 * Handles a successful check on the UI thread. A SuccessBlock in success state that carries a
 * device stores it on the task, points the entry-point device selection at it and registers the
 * task; a null device finishes the task instead.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.SuccessBlock;

public class OnUiSuccessRunnable implements Runnable {

    @NonNull
    public final DeviceCommandCallback callback;

    @NonNull
    public final Object status;

    public OnUiSuccessRunnable(@NonNull DeviceCommandCallback callback, @NonNull Object status) {
        this.callback = callback;
        this.status = status;
    }

    @Override
    public void run() {
        // Any other status, or a SuccessBlock not in success state, returns without calling
        // register or onFinish, which leaves the task as it is.
        if (!(status instanceof SuccessBlock)) {
            return;
        }
        SuccessBlock successStatus = (SuccessBlock) status;
        if (!successStatus.isSuccessStatus()) {
            return;
        }

        callback.task.deviceInfo = (Device)successStatus.getInfo();
        Device specificDevice = callback.task.getCurrentItem();
        if(specificDevice != null) {
            DeviceSelectionPolicy policy = UiConfigManager.getWorkflowManager().
                    getEntryPointState(callback.task.sessionOwner).getDeviceSelection();

            policy.setPolicy(DeviceSelectionPolicy.Policy.SpecificDeviceInstance, false);
            policy.setSpecificDevice(callback.task.deviceInfo);
            callback.task.register();
        }
        else {
            callback.task.onFinish();
        }
    }
}
