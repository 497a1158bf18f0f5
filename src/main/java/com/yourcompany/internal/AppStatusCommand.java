/*
 * Checks how far a device and its app are ready, to the depth the device's check level asks for,
 * and reports one Boolean result or an error to the callback given to action. Level 3 checks that
 * the device responds, then that the app is installed (in a), then calls checkAppRunning. Level 1
 * goes straight to the running check, and any other level succeeds at once. The callback sits in a
 * shared volatile field that is cleared after its first use, so each step tests it for null and at
 * most one outcome reaches the caller per action call.
 */
package com.yourcompany.internal;

import java.lang.ref.WeakReference;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStatusCommand extends Command<Boolean> {

    /**
     * Held weakly so the command does not keep the device controller alive; every step reads it
     * again through get().
     */
    public WeakReference<BaseDeviceController> deviceRef;
    /**
     * Set by action and nulled by whichever step delivers the result; volatile so a clear made in
     * one callback is seen wherever the field is read next.
     */
    public volatile ICommandCallback<Boolean> callback;

    public AppStatusCommand(BaseDeviceController device) {
        deviceRef = new WeakReference<>(device);
    }

    // ------------------------------------
    // Command methods
    // ------------------------------------

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        // A null callback makes the call a no-op: no check runs and nothing is stored.
        if (callback == null) {
            return;
        }
        this.callback = callback;

        final int checkLevel = deviceRef.get().getCheckLevel();

        Logger.v(LOG_TAG, "\n----------------------------------");

        if (checkLevel == 3) {
            Logger.v(LOG_TAG, "Checking if device is responding");
            checkDeviceResponding();
        } else if (checkLevel == 1) {
            Logger.v(LOG_TAG, "Checking if app is running");
            checkAppRunning();
        } else if (this.callback != null) {
            Logger.d(LOG_TAG, "Not checking app status, check level = " + deviceRef.get().getCheckLevel());
            this.callback.onSuccess(true);
            this.callback = null;
        }
    }


    /**
     * First step for level 3: a true answer moves on to a, while a false answer or a failure ends
     * the command with an error.
     */
    public final void checkDeviceResponding() {
        deviceRef.get().checkDeviceResponding(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {
                if (status) {
                    Logger.d(LOG_TAG, "Device is responding");
                    a();
                } else if (callback != null) {
                    Logger.d(LOG_TAG, "Device not responding");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Device is not responding"));
                    callback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    Logger.d(LOG_TAG, "Device is not responding");
                    callback.onFailure(error);
                    callback = null;
                }
            }
        });
    }

    // Checks whether the app is installed, then whether it is running
    @Override
    public final void a() {
        deviceRef.get().checkReady(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {
                if (status) {
                    Logger.d(LOG_TAG, "App is installed");
                    checkAppRunning();
                } else if (callback != null) {
                    Logger.d(LOG_TAG, "App is not installed");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not installed"));
                    callback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    Logger.d(LOG_TAG, "App is not installed");
                    callback.onFailure(error);
                    callback = null;
                }
            }
        });
    }

    public final void checkAppRunning() {
        // The level is read again here. On the level 3 path it is 3, not 1, so this method does
        // not query the device and reports success once a has confirmed installation.
        if (deviceRef.get().getCheckLevel() == 1) {
            deviceRef.get().checkAppRunning(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean status) {
                    if (status) {
                        if (callback != null) {
                            Logger.d(LOG_TAG, "App is running");
                            callback.onSuccess(true);
                            callback = null;
                        }
                    } else if (callback != null) {
                        Logger.d(LOG_TAG, "App is not running");
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                        callback = null;
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    if (callback != null) {
                        Logger.d(LOG_TAG, "App is not running");
                        callback.onFailure(error);
                        callback = null;
                    }
                }
            });
        } else if (callback != null) {
            Logger.d(LOG_TAG, "Not checking if app is running, check level = " + deviceRef.get().getCheckLevel());
            callback.onSuccess(true);
            callback = null;
        }
    }
}
