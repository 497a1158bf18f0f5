/*
 * Adapts a Device to the base controller API by handing readiness, running, install and session
 * checks to a DialApp. That DialApp is built from the device's configured dial name and its
 * PlatformType.DIAL service entry. launchAndConnect2 either only verifies that the app is running,
 * or launches it after adding the device id and app id to the parameters. In both paths it reports
 * the outcome later through the connection callback and returns true at once. The device id is
 * derived from a fixed service URN string.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialChannel extends BaseDeviceController {

    public static final String TAG = "ue";
    public DialApp dialClient;

    public DialChannel(Device xConnector) {
        super(xConnector);

        String dialName = xConnector.getScreenDeviceConfig().mDialName;
        // The service stored under PlatformType.DIAL is cast to SsdpInstance2; any other type
        // stored there throws ClassCastException.
        SsdpInstance2 platformHandler = (SsdpInstance2) xConnector.servicesByType.get(PlatformType.DIAL);
        dialClient = new DialApp(dialName, platformHandler);
    }

    @Override
    public int getCheckLevel() {
        return 3;
    }

    @Override
    public void checkReady(final ICommandCallback<Boolean> callback) {
        dialClient.checkAppAvailable(callback);
    }

    @Override
    public void checkAppRunning(final ICommandCallback<Boolean> callback) {
        dialClient.isAppRunning(callback);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public HashMap<String, String> buildParams(String deviceId) {
        HashMap<String, String> params = super.buildParams(deviceId);

        // Adds device_id on top of whatever the base class built.
        params.put("device_id", getDeviceId());
        return params;
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> parameters, boolean checkAppRunning, final DeviceConnector.ConnectionCallback connectionCallback) {
        // A null map is replaced so the two puts below cannot throw; this rebinds only the local
        // parameter, not the caller's reference.
        if (parameters == null) {
            Logger.v(TAG, "LaunchApp called with null params!");
            parameters = new HashMap<>();
        }

        parameters.put("deviceid", getDeviceId());
        parameters.put("appid", ConfigManager.getInstance().getAppID());

        // With checkAppRunning set, no launch happens: a false result is turned into a
        // GENERIC_ERROR failure, and a query error is passed through unchanged.
        if (checkAppRunning) {
            dialClient.isAppRunning(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (success) {
                        connectionCallback.onConnectionSuccess();
                    }
                    else {
                        connectionCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    connectionCallback.onConnectionFailure(error);
                }
            });

            // True only means the request was issued; success or failure arrives later through
            // connectionCallback.
            return true;
        }
        else {
            Logger.v(TAG, "LaunchApp called with params: appid=" + parameters.get("appid"));

            dialClient.launchApp(parameters, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean launchSuccess) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    connectionCallback.onConnectionSuccess();
                }

                @Override
                public void onFailure(BelsarioError launchError) {
                    Logger.w(TAG, "Could not launch app!");
                    connectionCallback.onConnectionFailure(launchError);
                }
            });

            return true;
        }
    }

    @Override
    public void checkSessionActive(final ICommandCallback<Boolean> callback) {
        dialClient.launchAppStore(callback);
    }

    @Override
    public void checkConnectionReady(final ICommandCallback<Boolean> callback) {

    }

    @Override
    public void checkPairingState(final ICommandCallback<Boolean> callback) {

    }

    @Override
    public void checkDeviceState(final ICommandCallback<Boolean> callback) {
        dialClient.pollAppInstalled(callback);
    }

    public final String getDeviceId() {
        // Removes "dial-multiscreen-org", then "urn:", then "service:dial" from the URN.
        // replaceAll reads each argument as a regular expression, but these contain no special
        // characters, so each matches literally.
        return SdkInfo.DIAL_SERVICE_URN.replaceAll("dial-multiscreen-org", "")
                .replaceAll("urn:", "")
                .replaceAll("service:dial", "");
    }
}
