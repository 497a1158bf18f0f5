/*
 * Adapts a discovered device to the LG webOS controller contract by passing most checks and
 * commands to an LgWebOsSession. The session is built from the device's screen config and its LG
 * webOS SSDP service. Construction fires two asynchronous requests: one stores the OS version in
 * webOsVersion, the other reconfirms pairing. That version later sets the pairing PIN length
 * against a configurable minimum. Connecting sends a wake-up key first, then launches the
 * installed app with the device id added to the launch parameters, and reports through the
 * connection callback.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Implementation of {@link BaseDeviceController}, with device-specific customizations for LG WebOS.
 *
 */
public class LgWebOsDevice extends BaseDeviceController implements WsMetricsSource {

    public static final String TAG = "x6";
    /**
     * Fallback minimum version for 8-digit pairing, used when the system config lookup throws.
     */
    public static final String DEFAULT_MIN_VERSION = "4.1.0";

    public static final String DEVICE_ID_KEY = "deviceid";
    public static final String DEFAULT_WAKE_UP_KEY = "0";

    public ScreenDeviceConfig config;
    public LgWebOsSession session;
    /**
     * Stays null until the device-info callback succeeds, and is empty when the response has no
     * payload; getPinLength may read it before then.
     */
    public String webOsVersion;

    public LgWebOsDevice(Device device) {
        super(device);
        config = device.getScreenDeviceConfig();
        // Assumes the LG_WEBOS entry in servicesByType is an SsdpInstance2; any other type there
        // throws ClassCastException during construction.
        session = new LgWebOsSession(config, (SsdpInstance2) device.servicesByType.get(PlatformType.LG_WEBOS));
        // Both calls only start asynchronous work on the session, so the constructor returns
        // before the version or pairing result is known.
        requestWebOsVersion();
        reconfirmPairing();
    }

    @Override
    public int getCheckLevel() {
        return 0;
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        session.isCurrentAppRunning(callback);
    }

    @Override
    public int getPinLength() {
        try {
            // When VersionUtils reports webOsVersion at or above the minimum, the PIN has 8
            // digits. Otherwise, or when the check throws IllegalArgumentException (logged here),
            // the base class length applies.
            if (VersionUtils.isVersionAtLeast(webOsVersion, getMinPairingVersion())) {
                return 8;
            }
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage());
        }
        return super.getPinLength();
    }

    @Override
    public void queryStatus(ICommandCallback<Boolean> callback) {
        session.checkPairing(callback);
    }

    @Override
    public void queryStatusFor(String pin, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Confirming pin = " + pin);
        session.registerPairing(pin, callback);
    }

    @Override
    public boolean isReady2() {
        return true;
    }

    public void reconfirmPairing() {
        session.reconfirmPairing(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean userStatus) {
                // userStatus is a boxed Boolean, so null is handled like false instead of being
                // unboxed.
                if (userStatus != null && userStatus) {
                    Logger.v(TAG, "Successfully reconfirmed pairing");
                } else {
                    Logger.v(TAG, "Not paired");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Failure in reconfirming pairing");
            }
        });
    }

    // Reconfirms pairing first if the session is not connected
    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        // reconfirmPairing does not block, so the install check starts without waiting for
        // pairing; callback only reports the install check.
        if (!session.isConnected()) {
            reconfirmPairing();
        }
        session.checkAppInstalled(callback);
    }

    @Override
    public boolean isSessionActive() {
        // Both capability flags are read from the device config JSON by path, with true passed as
        // the fallback value.
        return JSONReader.getBoolean(config.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> callback) {
        session.launchAppStoreAndWait(callback);
    }

    @Override
    public boolean isConnectionReady() {
        return JSONReader.getBoolean(config.mJson, "controllerInfo.canConfirmAppInstall", true);
    }

    @Override
    public void checkConnectionReady(ICommandCallback<Boolean> callback) {
        session.confirmAppInstall(callback);
    }

    @Override
    public void checkDeviceState(ICommandCallback<Boolean> callback) {
        session.pollForAppInstall(callback);
    }

    @Override
    public void checkPairingState(ICommandCallback<Boolean> callback) {
    }

    @Override
    public boolean launchAndConnect2(final HashMap<String, String> params,
                                    final boolean returnOnHello,
                                    final DeviceConnector.ConnectionCallback callback) {
        Logger.v(TAG, "Waking up TV");
        String key = getWakeUpKey();
        // Both outcomes of the wake-up command lead to launchInstalledApp, so the launch always
        // follows the key attempt whatever its result.
        session.sendKeyWithWakeUp(key, false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                launchInstalledApp(params, returnOnHello, callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Launch the app even if the wake-up key failed
                launchInstalledApp(params, returnOnHello, callback);
            }
        });
        // Returns true at once; the real connection result reaches callback later, from
        // launchInstalledApp.
        return true;
    }

    @Override
    public void addListener(@NonNull WsMetricsListener listener) {
        session.setEventListener(listener);
    }

    /**
     * Get LG WebOS version from TV
     */
    public final void requestWebOsVersion() {
        session.getDeviceInfo(new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null response is logged and leaves webOsVersion unchanged.
                if (response == null) {
                    Logger.e(TAG, "Error requesting LG WebOS version: empty response");
                    return;
                }
                webOsVersion = parseVersion(response);
                Logger.d(TAG, "Requested LG WebOS version: " + webOsVersion);
            }

            @Override
            public void onFailure(BelsarioError error) {
                String message = error != null ? error.getLocalizedMessage() : "Unknown error";
                Logger.e(TAG, "Failure requesting LG WebOS version: " + message);
            }
        });
    }

    public final String parseVersion(JSONObject response) {
        JSONObject payload = response.optJSONObject("payload");
        // Reads payload.deviceOSVersion; org.json's optString gives an empty string when the key
        // is missing, and a missing payload also yields an empty string.
        return payload != null ? payload.optString("deviceOSVersion") : "";
    }

    /**
     * Get minimal webOS version which starts to use 8 digit pairing
     */
    public final String getMinPairingVersion() {
        String version = DEFAULT_MIN_VERSION;
        // Any exception thrown anywhere in the config chain keeps DEFAULT_MIN_VERSION.
        try {
            version = ConfigManager.getInstance()
                    .getSystemConfig()
                    .getLGWebOSVersionFor8DigitPinCode();
        } catch (Exception e) {
            // Use default version
        }
        Logger.v(TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", version));
        return version;
    }

    public final String getWakeUpKey() {
        String wakeUpKey = DEFAULT_WAKE_UP_KEY;
        try {
            // Same fallback rule as getMinPairingVersion: any exception keeps DEFAULT_WAKE_UP_KEY.
            wakeUpKey = ConfigManager.getInstance()
                    .getSystemConfig()
                    .getLGWebOSWakeUpKey();
        } catch (Exception e) {
            // Use default code
        }
        return wakeUpKey;
    }

    public final void launchInstalledApp(final HashMap<String, String> params,
                                    final boolean returnOnHello,
                                    final DeviceConnector.ConnectionCallback callback) {
        Logger.v(TAG, "Invoking launchInstalledApp ...");
        // A non-null params map is used as is, so the caller's own map gains the device id entry;
        // only a null map is replaced with a new one.
        HashMap<String, String> parameters = params;
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        // Any existing deviceid entry is overwritten with this SDK's DEVICE_ID.
        parameters.put(DEVICE_ID_KEY, SdkInfo.DEVICE_ID);
        session.launchApp(parameters, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                // Success is reported as soon as the launch command succeeds, before any hello
                // response; a null callback is skipped.
                if (callback != null) {
                    callback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }
        });
    }
}
