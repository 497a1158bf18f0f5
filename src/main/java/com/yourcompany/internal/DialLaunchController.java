/*
 * Controls an app on a device through a DialApp session built from the device's DIAL service entry
 * and its configured DIAL name. The check, stop and state methods each hand their callback to one
 * DialApp call. launchAndConnect2 first asks whether the app is running. If it is, success is
 * reported; if not, the result depends on failIfNotRunning, which either fails with
 * APP_NOT_RUNNING or goes on to startAppLaunch. It returns true at once, and the result arrives on
 * the callback.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialLaunchController extends BaseDeviceController implements ConnectionActions {
    public static final String TAG = "l5";

    /**
     * Created once in the constructor and used by every method below.
     */
    public DialApp dialSession;

    public DialLaunchController(Device device) {
        super(device);

        String dialName = device.getScreenDeviceConfig().mDialName;

        // The DIAL entry must be an SsdpInstance2 or the cast throws. A missing entry passes null
        // to DialApp.
        SsdpInstance2 ssdpInstance = (SsdpInstance2)device.servicesByType.get(PlatformType.DIAL);

        dialSession = new DialApp(dialName, ssdpInstance);
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        dialSession.isAppRunning(callback);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        dialSession.stopApp(callback);
    }

    @Override
    public boolean launchAndConnect2(HashMap<String,String> params, boolean failIfNotRunning, final DeviceConnector.ConnectionCallback callback) {
        // Params are only logged here. A null map is still passed on to startAppLaunch if the app
        // must be launched.
        if (params == null) {
            Logger.v(
                    TAG,
                    "LaunchApp called with null params!");
        } else if (params
                .containsKey("appid")) {
            Logger.v(
                    TAG,
                    "LaunchApp called with params: appid="
                            + params.get("appid"));
        }

        // Check if the app is already running
        dialSession.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG,"App is already running");
                    callback.onConnectionSuccess();
                } else {
                    // With failIfNotRunning true, a stopped app is reported as APP_NOT_RUNNING and
                    // is never launched.
                    if (failIfNotRunning) {
                        callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                    } else {
                        Logger.d(TAG, "App is not running; launching it");
                        startAppLaunch(params, callback);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                callback.onConnectionFailure(error);
            }
        });

        // true only means the running check was started. Success or failure comes later through
        // callback.
        return true;
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> callback) {
        dialSession.launchAppStore(callback);
    }

    @Override
    public void checkDeviceState(ICommandCallback<Boolean> callback) {
        dialSession.pollAppInstalled(callback);
    }

    /**
     * Success is reported as soon as DialApp reports the launch, before the hello response the log
     * mentions. The Boolean result is not inspected.
     */
    public final void startAppLaunch(HashMap<String,String> params, final DeviceConnector.ConnectionCallback callback) {
        dialSession.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG,
                        "App launched, waiting for hello rsp");
                callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                callback.onConnectionFailure(error);
            }
        });
    }

}
