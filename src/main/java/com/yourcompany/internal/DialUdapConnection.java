/*
 * Controls one device through two protocols built from its media-renderer SSDP entry: DIAL answers
 * whether the app runs and handles launching, stopping and availability, while UDAP handles the
 * status queries, the app-store launch and closing. The constructor makes two copies of that
 * entry, retyped as DIAL and UDAP, and pairs each with the app name or store id from the device's
 * screen config. launchAndConnect2 asks DIAL first whether the app is running, and launches it
 * only when it isn't and skipLaunch is false, reporting the outcome through the connection
 * callback.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialUdapConnection extends BaseDeviceController {

    public static final String TAG = "v6";

    public final String dialUrlFormat = "http://%s:56789/apps/";

    public DialApp dialConnection;
    public UdapApp udapConnection;

    public final long timeoutMillis = 7000L;

    public DialUdapConnection(Device device) {
        super(device);

        // The cast expects the renderer entry to be an SsdpInstance2; another type throws
        // ClassCastException here.
        SsdpInstance2 rah = (SsdpInstance2) device.servicesByType.get(PlatformType.MEDIA_RENDERER);

        SsdpInstance2 dialPlatform = new SsdpInstance2(rah);
        dialPlatform.serviceType = PlatformType.DIAL;
        dialPlatform.controlUrl = String.format(dialUrlFormat, dialPlatform.ipAddress);

        SsdpInstance2 udapPlatformHandler = new SsdpInstance2(rah);
        udapPlatformHandler.serviceType = PlatformType.UDAP;

        ScreenDeviceConfig config = device.getScreenDeviceConfig();
        dialConnection = new DialApp(config.mDialName, dialPlatform);
        udapConnection = new UdapApp(config.mAppStoreId, udapPlatformHandler);
    }

    @Override
    public int getCheckLevel() {
        return 1;
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> listener) {
        dialConnection.isAppRunning(listener);
    }

    @Override
    public void queryStatus(ICommandCallback<Boolean> listener) {
        udapConnection.launch(listener);
    }

    @Override
    public void queryStatusFor(String appId, ICommandCallback<Boolean> listener) {
        udapConnection.launchById(appId, listener);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> listener) {
        dialConnection.stopApp(listener);
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> listener) {
        // The listener is wrapped together with this controller in an app-store launch callback
        // before UDAP opens the store.
        udapConnection.launchAppStore(new AppStoreLaunchCallback.ForDialUdap(this, listener));
    }

    @Override
    public void checkConnectionReady(ICommandCallback<Boolean> listener) {
        udapConnection.close(listener);
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> listener) {
        dialConnection.checkAppAvailable(listener);
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> payload, final boolean skipLaunch, final DeviceConnector.ConnectionCallback listener) {

        dialConnection.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean running) {
                if (running) {
                    if (listener != null)
                        listener.onConnectionSuccess();
                } else {
                    // With skipLaunch set, a stopped app is reported as an APP_NOT_RUNNING failure
                    // and no launch is tried.
                    if (skipLaunch)
                    {
                        if (listener != null)
                            listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                        return;
                    }
                    launchDialApp(payload, listener);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (listener != null)
                    listener.onConnectionFailure(error);
            }
        });
        return true;
    }


    public final void launchDialApp(HashMap<String,String> payload, final DeviceConnector.ConnectionCallback listener) {

        dialConnection.launchApp(payload, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // A launch call that completes but answers false becomes an APP_NOT_RUNNING
                // failure; success is reported as soon as DIAL confirms the launch.
                if (success) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    if (listener != null)
                        listener.onConnectionSuccess();
                } else {
                    if (listener != null) {
                        listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "DIAL error launching app"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (listener != null)
                    listener.onConnectionFailure(error);
            }
        });
    }
}
