/*
 * Turns the DIAL app-status reply that XboxOneController.checkAppRunning asks for into the wrapped
 * callback's result. When both the controller's appRunning flag and the reported status are true,
 * it sends a DIAL launch with the configured app ID and passes that launch's outcome on. Otherwise
 * it passes the reported status on unchanged. A failed status query goes straight to the wrapped
 * callback's onFailure.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Callback for DIAL getAppStatus in checkAppRunning
 */
public class AppStatusCallback implements ICommandCallback<Boolean> {

    public final XboxOneController controller;
    public final ICommandCallback callback;

    public AppStatusCallback(XboxOneController controller, ICommandCallback statusCallback) {
        this.controller = controller;
        this.callback = statusCallback;
    }

    @Override
    public void onSuccess(Boolean isRunning) {
        if (controller.appRunning && isRunning) {
            // Launch the app with its configured app id
            DialApp dialClient = controller.dialClient;
            // AppIdParams reads the app ID through this callback's controller, which the
            // constructor sets.
            AppIdParams params = new AppIdParams(this);
            dialClient.launchApp(params, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean b) {
                    Logger.v(TAG, "App launched");
                    callback.onSuccess(b);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(TAG, "App is not running");
                    callback.onFailure(error);
                }
            });
        } else {
            callback.onSuccess(isRunning);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(TAG, "App not installed");
        callback.onFailure(error);
    }


    private static final String TAG = XboxOneController.TAG;
}
