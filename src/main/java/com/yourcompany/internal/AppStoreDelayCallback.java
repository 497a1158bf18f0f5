/*
 * Second stage of the app store launch chain, run once the store is reported in the foreground.
 * onSuccess reads the post-launch wait from the device config JSON, with 4000 ms as the fallback
 * value, and posts an AppStoreSuccessRunnable to the UI thread after that delay. Failures skip the
 * delay and go straight to the original caller held by the parent AppStoreLaunchCallback.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStoreDelayCallback implements ICommandCallback<Boolean> {
    public final AppStoreLaunchCallback parent;
    public AppStoreDelayCallback(@NonNull AppStoreLaunchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Boolean result) {
        // Once in foreground, wait the configured time before reporting success
        long delay = JSONReader.getInteger(
                parent.session.deviceConfig.mJson,
                "controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds",
                4000
        );
        Logger.v(LgWebOsSession.TAG, "Delaying success for time (msecs) = " + delay);
        // The result handed on is the foreground check's result, not the launch command's, so the
        // caller finally sees whether the store reached the foreground.
        Runnable runnable = new AppStoreSuccessRunnable(this, result);
        AsyncManager.runOnUIDelayed(runnable, delay);
    }

    @Override
    public void onFailure(BelsarioError error) {
        parent.callback.onFailure(error);
    }
}
