/*
 * Checks whether an app is running on a device by asking the given BaseDeviceController through
 * its checkAppRunning method. The caller's callback is wrapped in AnyAppRunningCallback, which
 * holds it only weakly and changes the controller's answer. A true result reaches the caller as
 * success. A false result or any controller failure reaches the caller as a GENERIC_ERROR failure,
 * so the caller's onSuccess only ever receives true.
 */
package com.yourcompany.internal;

import java.lang.ref.WeakReference;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks if any app is running on the specified screen
 */
public class AnyAppRunningCheckCommand extends Command<Boolean> {

    /* controller for the given screen device */
    public final BaseDeviceController controller;

    public AnyAppRunningCheckCommand(BaseDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        Logger.v(super.LOG_TAG, "Checking if any app is running ...");
        // The controller answers through the wrapper, so the caller receives the result as changed
        // by AnyAppRunningCallback and never the controller's raw answer.
        controller.checkAppRunning(new AnyAppRunningCallback(callback));
    }

    // ---------------------
    // Defines Callback
    // ---------------------
    public static class AnyAppRunningCallback implements ICommandCallback<Boolean> {

        // reference to original callback
        public final WeakReference<ICommandCallback<Boolean>> callbackRef;

        public AnyAppRunningCallback(ICommandCallback<Boolean> callback) {
            // The caller's callback is held weakly; if nothing else keeps it reachable and it is
            // collected before the controller answers, the result is dropped without any notice.
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onSuccess(Boolean data) {
            Logger.v("IsAnyAppRunningCheckCommand", "App is running = " + data);
            ICommandCallback<Boolean> originalCallback = callbackRef.get();
            if (originalCallback != null) {
                // if app is running, return the result
                // else return a failure
                if (data) {
                    // Only a true value gets here, so a caller receiving onSuccess can rely on the
                    // app running.
                    originalCallback.onSuccess(data);
                } else {
                    originalCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            ICommandCallback<Boolean> originalCallback = callbackRef.get();
            if (originalCallback != null) {
                // The controller's own error is discarded and replaced by the same GENERIC_ERROR
                // used for a false answer, so callers cannot tell a failed check from an app that
                // is not running.
                originalCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }
        }
    }
}
