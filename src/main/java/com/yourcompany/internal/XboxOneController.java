/*
 * Device controller that talks to a console over DIAL. It lazily builds a DialApp from the
 * device's DIAL service entry and uses it to check whether the screen app is running or available,
 * and to launch it. launchAndConnect2 chains these: it checks the running state through
 * AppStatusCallback, then reports success, fails, or sends a launch request carrying this SDK's
 * device id. The appRunning flag feeds getCheckLevel and AppStatusCallback's choice to launch
 * again.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class XboxOneController extends BaseDeviceController {
    // statics

    public static final String TAG = "XboxOneController";

    // members

    public boolean appRunning = false;
    public DialApp dialClient;

    // public methods

    public XboxOneController(Device baseDevice) {
        super(baseDevice);
        // Without a DIAL service entry or control URL, dialClient stays null here; the other
        // methods call initDialClient again.
        initDialClient();
    }

    @VisibleForTesting
    public XboxOneController(Device baseDevice, ConfigManager cm, DialApp dc) {
        super(baseDevice, cm);
        this.dialClient = dc;
    }

    public static ConfigManager getConfigManager(XboxOneController controller) {
        return controller.configManager;
    }

    public DialApp getDialClient() {
        initDialClient();
        return dialClient;
    }

    @Override
    public int getCheckLevel() {
        return appRunning ? 1 : 3;
    }

    @Override
    public void checkAppRunning(final ICommandCallback<Boolean> appRunningCallback) {
        initDialClient();
        // If initDialClient still found no DIAL service, dialClient is null and this call throws
        // NullPointerException.
        dialClient.isAppRunning(new AppStatusCallback(this, appRunningCallback));
    }

    @Override
    public void checkReady(final ICommandCallback<Boolean> appRunningCallback) {
        initDialClient();
        dialClient.checkAppAvailable(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean b) {
                appRunningCallback.onSuccess(b);
            }

            // An availability error becomes a false result, so appRunningCallback's onFailure is
            // never called from here.
            @Override
            public void onFailure(BelsarioError BelsarioError) {
                appRunningCallback.onSuccess(false);
            }
        });
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> launchParams, boolean failIfNotRunning, final DeviceConnector.ConnectionCallback connectionCallback) {
        checkAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    connectionCallback.onConnectionSuccess();
                } else if (failIfNotRunning){
                    connectionCallback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
                }
                else {
                    Logger.d(TAG, "App is not running; launching it");
                    sendLaunchRequest(launchParams, connectionCallback);
                }
            }

            @Override
            public void onFailure(BelsarioError BelsarioError) {
                Logger.v(TAG, "Could not check if app is running");
                connectionCallback.onConnectionFailure(BelsarioError);
            }
        });

        // Returns true at once; the outcome arrives later through connectionCallback.
        return true;
    }

    @VisibleForTesting
    public void sendLaunchRequest(HashMap<String, String> launchParams, final DeviceConnector.ConnectionCallback connectionCallback) {
        // A null map is replaced by a new one; a caller's own map is written to directly and gains
        // a deviceid entry.
        launchParams = launchParams == null ? new HashMap<String, String>() : launchParams;
        launchParams.put("deviceid", SdkInfo.deviceId);
        dialClient.launchApp(launchParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                connectionCallback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError BelsarioError) {
                Logger.w(TAG, "Could not launch app!");
                connectionCallback.onConnectionFailure(BelsarioError);
            }
        });
    }

    /**
     * Builds the client once, and only when the device has a DIAL entry with a non-empty control
     * URL; otherwise dialClient stays null and the next call tries again.
     */
    public final void initDialClient() {
        if (dialClient == null) {
            SsdpInstance2 handler = (SsdpInstance2) info.servicesByType.get(PlatformType.DIAL);
            if (handler != null && !TextUtils.isEmpty(handler.controlUrl)) {
                String dialName = info.getScreenDeviceConfig().mDialName;
                dialClient = new DialApp(dialName, handler);
            }
        }
    }
}
