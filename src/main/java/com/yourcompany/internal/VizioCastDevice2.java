/*
 * A device controller that launches its app through a PairingHelper built from the device's screen
 * config and its service entry for this platform type. It returns check level 0, which makes
 * AppStatusCommand succeed without checks. Its own check methods answer with fixed values, and its
 * status queries go to the helper's pairing calls.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Represents a vizio-cast device.
 */
public class VizioCastDevice2 extends BaseDeviceController {

    public static final String TAG = "ve";
    public ScreenDeviceConfig config;
    public PairingHelper appLauncher;

    public VizioCastDevice2(Device device) {
        super(device);
        config = device.getScreenDeviceConfig();
        SsdpInstance service = device.servicesByType.get(PlatformType.VIZIOCAST);
        appLauncher = new PairingHelper(config, service);
    }

    /**
     * With level 0, AppStatusCommand.action reports success without calling any of the check
     * methods below.
     */
    @Override
    public int getCheckLevel() {
        // No app status checks for this device
        return 0;
    }

    /**
     * Both of these checks answer false at once, whatever the device's state.
     */
    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    @Override
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        // Always reported as installed
        callback.onSuccess(true);
    }

    @Override
    public int getPinLength() {
        return 4;
    }

    /**
     * The result serves as the requires-pairing flag: true when there is no config, otherwise the
     * controllerInfo.requiresPairing value, which defaults to true when absent.
     */
    @Override
    public boolean isReady2() {
        if (config == null) {
            return true;
        }

        return JSONReader.getBoolean(config.mJson,
                "controllerInfo.requiresPairing",
                Boolean.TRUE);
    }

    @Override
    public void queryStatus(ICommandCallback<Boolean> callback) {
        appLauncher.checkAndStartPairing(callback);
    }

    @Override
    public void queryStatusFor(String appId, ICommandCallback<Boolean> callback) {
        appLauncher.sendPairingRequest(appId, callback);
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> connectPayload, boolean startApp, final DeviceConnector.ConnectionCallback connectionCallback) {

        // With startApp set, nothing is sent to the device: success is reported at once and true
        // is returned.
        if (startApp) {
            if (connectionCallback != null) {
                connectionCallback.onConnectionSuccess();
            }
            return true;
        }

        final boolean deviceRequiresPairing = isReady2();

        // Else launch the app
        appLauncher.sendWithQueryParams(connectPayload, deviceRequiresPairing, new ICommandCallback<Boolean>() {

            // A true result means the launch went out and the connection waits for the hello
            // response; false becomes a COMMAND_FAILED error. With no connectionCallback the
            // outcome is only logged.
            @Override
            public void onSuccess(Boolean param) {

                if (param) {
                    Logger.i(TAG, "App launched, waiting for hello rsp");
                    if (connectionCallback != null) {
                        connectionCallback.onConnectionSuccess();
                        return;
                    }
                } else {
                    Logger.e(TAG, "App launch failed");
                    if (connectionCallback != null) {
                        connectionCallback.onConnectionFailure(BelsarioError.newError("COMMAND_FAILED", "App launch failed"));
                        return;
                    }
                }

            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Could not launch app!");

                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                    return;
                }
            }
        });

        // Returns true whatever the launch outcome, which arrives only through connectionCallback.
        return true;
    }

}
