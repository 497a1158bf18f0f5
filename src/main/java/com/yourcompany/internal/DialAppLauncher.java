/*
 * Adapts a device reached over DIAL to the controller checks by forwarding each check to a DialApp
 * client built from the device's configured DIAL name and DIAL service. Readiness asks whether the
 * app is available, running state asks whether it runs, and the session and device-state checks
 * both poll installation. Launching posts the payload through DIAL and turns the launch result
 * into a connection success or failure.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialAppLauncher extends BaseDeviceController {
    public static final String TAG = "k5";
    public DialApp dialClient;

    public DialAppLauncher(Device device) {
        super(device);
        String dialName = device.getScreenDeviceConfig().mDialName;
        // The DIAL service entry is cast to SsdpInstance2; an entry of another type throws
        // ClassCastException during construction.
        SsdpInstance2 phDial = (SsdpInstance2) device.servicesByType.get(PlatformType.DIAL);
        dialClient = new DialApp(dialName, phDial);
    }

    @Override
    public int getCheckLevel() {
        return 1;
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        dialClient.isAppRunning(callback);
    }

    @Override
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) { }

    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        dialClient.checkAppAvailable(callback);
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> callback) {
        dialClient.pollAppInstalled(callback);
    }

    @Override
    public void checkConnectionReady(ICommandCallback<Boolean> callback) {}

    @Override
    public void checkPairingState(ICommandCallback<Boolean> callback) {}

    @Override
    public void checkDeviceState(ICommandCallback<Boolean> callback) {
        dialClient.pollAppInstalled(callback);
    }

    /**
     * Returns true at once; the outcome arrives only through the callback, and
     * launchOnlyIfNotRunning does not change what is sent.
     */
    @Override
    public boolean launchAndConnect2(HashMap<String, String> payload, boolean launchOnlyIfNotRunning, final DeviceConnector.ConnectionCallback callback) {
        dialClient.launchApp(payload, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                callback.onConnectionFailure(error);
            }
        });
        return true;
    }
}
