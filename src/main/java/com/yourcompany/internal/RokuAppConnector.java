/*
 * Controls a Roku receiver through two clients: ECP for key presses, app store launch and
 * running-state polling, and DIAL for running checks and app launch. Which client verifies
 * installation, and whether a running app is woken, is chosen at call time from the Roku screen
 * device config. Connection attempts check whether the app runs, then wake or launch it, and
 * report through pendingCallback, a one-shot slot that is cleared after each report.
 */
package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RokuAppConnector extends BaseDeviceController {
    public static final String TAG = "ka";

    public EcpCommands ecpClient;
    public DialApp dialClient;
    public ScreenDeviceConfig deviceConfig;

    /**
     * Holds the callback of the latest launchAndConnect2; each report nulls it, so a callback is
     * told at most once and a later call replaces an earlier unreported one.
     */
    public DeviceConnector.ConnectionCallback pendingCallback;

    public RokuAppConnector(Device d) {
        super(d);
        deviceConfig = d.getScreenDeviceConfig();
        // The ECP and DIAL service entries are cast to SsdpInstance2; the ECP client is keyed by
        // the configured app store id.
        SsdpInstance2 phEcp = (SsdpInstance2) d.servicesByType.get(PlatformType.ECP);
        ecpClient = new EcpCommands(deviceConfig.mAppStoreId, phEcp);
        SsdpInstance2 phDial = (SsdpInstance2) d.servicesByType.get(PlatformType.DIAL);
        dialClient = new DialApp(deviceConfig.mDialName, phDial);
    }

    @VisibleForTesting
    public RokuAppConnector(Device d, EcpCommands ecpClient, DialApp dialClient) {
        super(d);
        deviceConfig = d.getScreenDeviceConfig();
        this.ecpClient = ecpClient;
        this.dialClient = dialClient;
    }

    @Override
    public int getCheckLevel() {
        return 1;
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "isAppRunning invoked");
        dialClient.isAppRunning(callback);
    }

    @Override
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
        checkAppRunning(callback);
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "isAppInstalled invoked");
        String method = "";
        try {
            method = ConfigManager.getInstance().getScreenDeviceConfig(ScreenType2.ROKU.key).mAppStatusMethod;
        } catch (ConfigDBException e1) {
            Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e1);
        }

        // A failed config lookup leaves the empty string, which, like null, falls back to DIAL.
        // Example: "v1" or "ecpanddial" uses ECP; null, "dial" or any other value, including "V1",
        // uses DIAL because equals is case-sensitive.
        if (method == null || method.isEmpty()) { method = "dial"; }

        if (method.equals("ecpanddial") || method.equals("v1")) {
            Logger.v(TAG, "Using ECP to verify isAppInstalled");
            ecpClient.checkAppInstalled(callback);
        } else {
            Logger.v(TAG, "Using DIAL to verify isAppInstalled");
            dialClient.checkAppAvailable(callback);
        }
    }

    @Override
    public boolean isSessionActive() {
        // Reads controllerInfo.canLaunchAppStore from the device config JSON, passing true as the
        // default.
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void checkSessionActive(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "launchAppStore invoked");

        // Home is sent first and the app store launch follows on both outcomes, so the caller's
        // callback reports only the store launch.
        ecpClient.sendKey(CommandRequest.KEY_CODE_HOME, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                ecpClient.launchAppStore(callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                ecpClient.launchAppStore(callback);
            }
        });
    }

    @Override
    public void checkConnectionReady(final ICommandCallback<Boolean> callback) {
        // The first ECP command's result is discarded; only the Select key sent 2000 ms later on
        // the UI thread reports to the caller.
        ecpClient.sendLitZ(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {

            }

            @Override
            public void onFailure(BelsarioError error) {

            }
        });

        // Send a select key after 2 secs
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                ecpClient.sendKey(CommandRequest.KEY_CODE_SELECT, callback);
            }
        }, 2000L);
    }

    @Override
    public void checkDeviceState(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app install success");
        ecpClient.isAppRunning(callback);
    }

    @Override
    public void checkPairingState(ICommandCallback<Boolean> callback) {
        ecpClient.sendKey(CommandRequest.KEY_CODE_HOME, callback);
    }

    @Override
    public boolean launchAndConnect2(final HashMap<String, String> payload, final boolean failIfNotRunning, final DeviceConnector.ConnectionCallback callback) {
        Logger.v(TAG, "launchApp invoked");
        pendingCallback = callback;
        checkAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                // Running: wake the app, then report success. Not running with
                // failIfNotRunning set: report failure without launching. Otherwise launch
                // via DIAL.
                if (isRunning) {
                    wakeupApp();
                    Logger.v(TAG, "Roku app is already running");
                    if (pendingCallback != null) {
                        pendingCallback.onConnectionSuccess();
                        pendingCallback = null;
                    }
                } else if (failIfNotRunning) {
                    callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                    // The slot is cleared only if it still holds this call's callback, so a newer
                    // call's pending callback survives.
                    if (pendingCallback == callback) {
                        pendingCallback = null;
                    }
                } else {
                    Logger.v(TAG, "Roku app is not running; launching it");
                    launchAppViaDial(payload);
                }
            }

            // A failed running check is reported as a connection failure without any launch
            // attempt.
            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Roku app - failed to launch!");
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }
        });
        return true;
    }

    @Override
    public void sendKey(CommandRequest command, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "sendKey with key = " + command);
        ecpClient.sendKey(command, callback);
    }

    public final void wakeupApp() {
        String method = "";
        try {
            method = ConfigManager.getInstance().getScreenDeviceConfig(ScreenType2.ROKU.key).mAppWakeupMethod;
        } catch (ConfigDBException e1) {
            Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e1);
        }

        // Wakeup is off by default: null, empty or a failed lookup becomes "none"; only "ecp", in
        // any letter case, sends the ECP command, with no callback.
        if (method == null || method.isEmpty()) { method = "none"; }

        if (method.equalsIgnoreCase("ecp")) {
            Logger.v(TAG, "Using ECP to wakeup app");
            ecpClient.sendLitZ(null);
        } else {
            Logger.v(TAG, "Ignoring app wakeup as the appWakeupMethod is " + method);
        }

    }

    public final void launchAppViaDial(HashMap<String, String> payload) {

        Logger.i(TAG, "Launching Roku app using DIAL");
        // A null payload becomes an empty map so DIAL always receives a map.
        if (payload == null) {
            payload = new HashMap<>();
        }

        dialClient.launchApp(payload, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(TAG, "Roku app launched successfully");
                // Reports only if a callback is still pending; a launch made after the slot was
                // cleared reports to no one.
                if (pendingCallback != null) {
                    pendingCallback.onConnectionSuccess();
                    pendingCallback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Roku app launch failed, calling connection failure");
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }
        });
    }
}
