package com.yourcompany.internal;

import tv.belsario.config.api.ConfigManager;
import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Device controller for DIAL devices. Connecting sets the RSVP for the requested applet,
 * then checks whether the app is running and launches it if needed.
 */
public class DialConnectionStrategy extends BaseDeviceController {

    public static final String TAG = "bc";

    public DialApp dialClient;

    /**
     * Cleared after the first success or failure, so each connect reports at most once.
     */
    public DeviceConnector.ConnectionCallback connectionCallback;
    // When an RSVP was requested, the app is not launched if it is not running
    public boolean rsvpRequested;

    public DialConnectionStrategy(Device device) {
        super(device);
        // The screen config must be non-null, and the DIAL service, if present, must be a
        // SsdpInstance2.
        String dialName = device.getScreenDeviceConfig().mDialName;

        dialClient = new DialApp(dialName, (SsdpInstance2) device.servicesByType.get(PlatformType.DIAL));
    }

    @Override
    public int getCheckLevel() {
        return 1;
    }

    @Override
    public void checkAppRunning(final ICommandCallback<Boolean> callback) {
        dialClient.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                // The Boolean is unboxed, so a null result throws.
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    if (callback != null) {
                        callback.onSuccess(Boolean.TRUE);
                    }
                } else {
                    Logger.d(TAG, "App is not running");
                    if (callback != null) {
                        // Not running is reported as a failure here; unlike ensureAppRunning,
                        // nothing is launched.
                        callback.onFailure(BelsarioError.newError(
                                "APP_NOT_RUNNING", "App is not running"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /** The install check of the flow: whether the DIAL device knows the app. */
    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        dialClient.checkAppAvailable(callback);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        dialClient.stopApp(callback);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    /**
     * Sets the RSVP for the applet given in the parameters, then makes sure the app is running.
     *
     * @param params Map of parameters; the "appid" entry names the target applet
     */
    @Override
    public boolean launchAndConnect2(
            HashMap<String, String> params, boolean rsvpRequested, DeviceConnector.ConnectionCallback callback) {
        // A second connect before the first finishes replaces connectionCallback, so the earlier
        // caller is never answered.
        this.rsvpRequested = rsvpRequested;
        this.connectionCallback = callback;

        String targetAppletId = null;
        // With null params or no "appid" entry, a null applet id goes to setScreen.
        if (params != null) {
            targetAppletId = params.get("appid");
        }

        Logger.v(TAG, "Setting RSVP for applet=" + targetAppletId +
                "devicetype=" + info.deviceType.key +
                " ID= " + info.deviceId);

        SetScreenClient setScreenClient = new SetScreenClient();
        // Order: set the screen RSVP, then check the app, then launch it only if needed and
        // allowed.
        setScreenClient.setScreen(ConfigManager.getInstance().getAppID(), targetAppletId,
                info.deviceType.key,
                info.deviceId,
                new ICommandCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean result) {
                        // The Boolean result is ignored; any success moves on to the running
                        // check.
                        ensureAppRunning();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        // We failed to set the RSVP. This is a failure! Inform the manager.
                        Logger.e(TAG, "SetRSVP failed!");
                        if (connectionCallback != null) {
                            connectionCallback.onConnectionFailure(error);
                            connectionCallback = null;
                        }
                    }
                });
        // Always true; the outcome arrives later through the connection callback.
        return true;
    }

    public final void ensureAppRunning() {
        // First determine if the app is running; launch it if not, unless an RSVP was requested
        dialClient.isAppRunning(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean appRunning) {
                // Unboxed as in checkAppRunning, so a null result throws.
                if (appRunning) {
                    Logger.d(TAG, "App is already running");

                    if (connectionCallback != null) {
                        connectionCallback.onConnectionSuccess();
                        connectionCallback = null;
                    }
                } else {
                    // With an RSVP requested, a stopped app fails the connection with
                    // APP_NOT_RUNNING instead of being launched.
                    if (rsvpRequested) {
                        if (connectionCallback != null) {
                            connectionCallback.onConnectionFailure(
                                    BelsarioError.newError("APP_NOT_RUNNING",
                                            "App is not running"));
                            connectionCallback = null;
                        }
                        return;
                    }
                    Logger.d(TAG, "App is not running; launching it");
                    launchApp();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                    connectionCallback = null;
                }
            }
        });
    }

    public final void launchApp() {
        // Launched with no parameters, regardless of those given to connect.
        HashMap<String, String> emptyParams = new HashMap<>();
        dialClient.launchApp(emptyParams, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "App launched, waiting for hello rsp");

                // Success here only means the launch completed.
                // Set connection callback null after call!
                if (connectionCallback != null) {
                    connectionCallback.onConnectionSuccess();
                    connectionCallback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                Logger.w(TAG, "Could not launch app!");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(err);
                    connectionCallback = null;
                }
            }
        });
    }
}
