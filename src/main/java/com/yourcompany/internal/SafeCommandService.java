package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.ICommandCallback;

/** Safe Command Service
 *
 * Answers the app running and app installed checks with false when no dial client
 *  is available for this service
 */
public class SafeCommandService extends XboxOneController {

    public SafeCommandService(Device device) {
        super(device);
    }

    @VisibleForTesting
    public SafeCommandService(Device device,
                         ConfigManager configManager,
                         DialApp dialApp) {
        super(device, configManager, dialApp);
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        // Without a dial client, the callback gets false instead of a call to the parent. Either
        // way it is answered exactly once.
        if (this.getDialClient() == null) {
            callback.onSuccess(false);
        } else {
            super.checkAppRunning(callback);
        }
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        // The same no-client rule applies to the install check.
        if (this.getDialClient() == null) {
            callback.onSuccess(false);
        } else {
            super.checkReady(callback);
        }

    }
}
