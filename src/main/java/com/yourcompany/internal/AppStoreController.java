/*
 * Connects to a TV app through an AppLauncher built from the device's app store id and its
 * SAMSUNG_MSF service entry, and answers the base controller's readiness questions by delegating
 * them to that launcher. launchAndConnect2 stores the caller's callback in launchCallback, tags
 * the params with the SDK device id and asks whether the app is running. Depending on the answer
 * it reports success, reports APP_NOT_RUNNING, or calls launchApp. launchApp reports through
 * whatever launchCallback holds when the launch finishes, so a newer launchAndConnect2 call
 * redirects the result of an earlier pending launch.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStoreController extends BaseDeviceController implements WsMetricsSource {
    public static final String TAG = "ua";

    public ScreenDeviceConfig deviceConfig;
    public AppLauncher launcher;
    public DeviceConnector.ConnectionCallback launchCallback;

    public AppStoreController(Device device) {
        super(device);
        deviceConfig = device.getScreenDeviceConfig();
        String appStoreId = device.getScreenDeviceConfig().mAppStoreId;
        // The service entry is cast to SamsungMsfInstance, so an entry of another type under
        // SAMSUNG_MSF throws ClassCastException here and the controller is never built.
        launcher = new AppLauncher(appStoreId,(SamsungMsfInstance)device.servicesByType.get(PlatformType.SAMSUNG_MSF));
    }

    @Override
    public int getCheckLevel() {
        return 1;
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        launcher.isAppRunning(callback);
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        launcher.checkAppInstalled(callback);
    }

    @Override
    public boolean isSessionActive() {
        // Answers from the device's JSON config, not from the TV; Boolean.TRUE is the fallback
        // handed to JSONReader.
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", Boolean.TRUE);
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> callback) {
        // Despite the check name, this starts the app store launch, and the launcher's result is
        // passed straight to the callback.
        launcher.launchAppStore(callback);
    }

    @Override
    public boolean isConnectionReady() {
        return false;
    }

    @Override
    public void checkConnectionReady(ICommandCallback<Boolean> callback) {

    }

    @Override
    public void checkDeviceState(ICommandCallback<Boolean> callback) {
        Logger.v(TAG,"Polling for app install success");
        // Called repeatedly while waiting for an install; each call asks the launcher for the web
        // app's current state once.
        launcher.queryWebAppState(callback);
    }

    @Override
    public void checkPairingState(ICommandCallback<Boolean> callback) {

    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> params, boolean failIfNotRunning, final DeviceConnector.ConnectionCallback callback) {
        // Stash away the callback
        launchCallback = callback;

        // A null map is replaced so the put below works; a caller's non-null map is changed in
        // place and gains the deviceid entry.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("deviceid", SdkInfo.DEVICE_ID);
        // The anonymous callback needs an effectively final reference, and params was reassigned
        // above.
        final HashMap<String,String> finalParams = params;

        launcher.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isInstalled) {
                // The value reports whether the app is running.
                if (isInstalled) {
                    Logger.v(TAG,"App already running");
                    // Reports through the callback parameter directly, so this path does not
                    // depend on launchCallback.
                    callback.onConnectionSuccess();
                } else {
                    if (failIfNotRunning) {
                        BelsarioError error = BelsarioError.newError("APP_NOT_RUNNING", "App is not running");
                        callback.onConnectionFailure(error);
                    } else {
                        Logger.v(TAG,"App is not running, launching it...");
                        launchApp(finalParams);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed state check always falls through to a launch, even when
                // failIfNotRunning is true.
                Logger.v(TAG,"Failure on app state check, launching it...");
                launchApp(finalParams);
            }
        });

        // Returns before the state check completes; the outcome arrives only through the callback.
        return true;
    }

    public final void launchApp(HashMap<String,String> params) {
        launcher.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isInstalled) {
                Logger.v(TAG,"App launch successful");
                // With no stored callback, the launch result is only logged.
                if (launchCallback != null) {
                    launchCallback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG,"App launch failed");
                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
                }
            }
        });
    }

    @Override
    public void addListener(@NonNull WsMetricsListener listener) {
        // The listener is handed to the launcher's runCommand.
        launcher.runCommand(listener);

    }
}
