/*
 * Checks whether a given app is in the foreground by queueing a ForegroundAppCommand on the shared
 * CommandSocket and turning its string answer into a result for the caller's callback. The result
 * always arrives asynchronously through that callback: success carries true, and every other
 * outcome is a failure.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStoreCheckCommand extends Command {

    public CommandSocket runner;
    /**
     * Static and public, so a reassignment affects every instance; the comparison against it
     * ignores case.
     */
    public static String appStorePackage;

    static {
        appStorePackage = "com.webos.app.discovery";
    }

    public AppStoreCheckCommand(CommandSocket runner) {
        this.runner = runner;
    }

    @Override
    public void action(final ICommandCallback callback) {

        ForegroundAppCommand foregroundAppCommand = new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String foregroundApp) {
                // A null result or the literal NONE means nothing is in the foreground, which is
                // reported as the same failure as a different app being in front.
                if (foregroundApp == null || foregroundApp.equalsIgnoreCase("NONE")) {
                    Logger.d(LOG_TAG, "App store is not running");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App store is not running"));
                    return;
                }

                if (foregroundApp.equalsIgnoreCase(appStorePackage)) {
                    Logger.d(LOG_TAG, "App store is running");
                    callback.onSuccess(true);

                } else {
                    Logger.d(LOG_TAG, "App store is not running");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App store is not running"));
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(LOG_TAG, "Failed to verify running state of the app store. Error = " + (error!=null? error.getLocalizedMessage() : "Unknown error"));
                // The incoming error is forwarded unchanged, even when null; the null check above
                // only shapes the log text.
                callback.onFailure(error);
            }
        });

        this.runner.addCommand(foregroundAppCommand);
    }
}
