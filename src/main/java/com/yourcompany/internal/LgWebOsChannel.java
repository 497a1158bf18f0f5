/*
 * Connects to a webOS TV app through an LgWebOsSession built from the device's screen config and
 * SSDP service, and requests the TV's OS version as soon as it is built. A connect is a chain of
 * async callbacks: wake the TV with the configured key, ask whether the app is running, then
 * either wait for the inherited sync channel to reach CONNECTED or launch the web app. The outcome
 * goes to connectionCallback, which the wake, app-check and sync-wait handlers clear after
 * reporting. The OS version decides whether pairing uses an 8-digit pin.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Device channel for a webOS TV. Every TV request goes through webOsClient, and launchAndConnect2() reports
 * its result through connectionCallback.
 */
public class LgWebOsChannel extends BaseDeviceController implements WsMetricsSource {

    public static final String TAG = "w6";

    /**
     * Minimum version for 8-digit pins, used when reading it from the system config throws.
     */
    public static final String DEFAULT_WEBOS_VERSION = "4.1.0";

    /**
     * Wake-up key used when reading it from the system config throws.
     */
    public static final String DEFAULT_WAKE_UP_KEY = "0";

    /**
     * Stays null until the device-info request succeeds. It becomes "" if the response has no
     * payload or no deviceOSVersion.
     */
    public String webOsVersion;

    public LgWebOsSession webOsClient;

    public ScreenDeviceConfig deviceConfig;

    /**
     * Callback of the connect attempt in progress. Handlers copy it to a local, report, and then
     * null it so later paths report nothing. A second launchAndConnect2 call replaces it, so a
     * first attempt's pending handlers report to the newer caller.
     */
    public DeviceConnector.ConnectionCallback connectionCallback;

    /**
     * Chosen by setAppId and passed to the session's running-app checks.
     */
    public String appId;

    /**
     * fetchWebOsVersion must run last because it uses webOsClient; called earlier, webOsClient
     * would still be null.
     */
    public LgWebOsChannel(Device tv) {
        super(tv);
        setAppId(tv.getScreenDeviceConfig().mPackageName);
        deviceConfig = tv.getScreenDeviceConfig();
        // The device must have an LG_WEBOS service entry of type SsdpInstance2, or the cast throws
        // ClassCastException.
        SsdpInstance2 ssdpInstance = (SsdpInstance2) tv.servicesByType.get(PlatformType.LG_WEBOS);
        webOsClient = new LgWebOsSession(deviceConfig, ssdpInstance);
        fetchWebOsVersion();
    }

    @Override
    public int getCheckLevel() {
        return 0;
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        webOsClient.isAppRunning(appId, callback);
    }

    /**
     * Uses the same running-app query as checkAppRunning, so the device counts as responding only
     * when the session reports the app running.
     */
    @Override
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
        webOsClient.isAppRunning(appId, callback);
    }

    /**
     * Reports ready at once, without contacting the TV.
     */
    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    /**
     * Returns 8 when VersionUtils accepts webOsVersion against the configured minimum, and the
     * base length otherwise. If the comparison throws IllegalArgumentException, the warning is
     * logged and the base length is used.
     */
    @Override
    public int getPinLength() {
        boolean fromWebOsVersion;
        try {
            fromWebOsVersion = VersionUtils.isVersionAtLeast(webOsVersion, getMinimumWebOsVersion());
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage());
            return super.getPinLength();
        }

        return fromWebOsVersion ? 8 : super.getPinLength();
    }

    @Override
    public void queryStatus(ICommandCallback<Boolean> callback) {
        webOsClient.checkPairing(callback);
    }

    @Override
    public void queryStatusFor(String command, ICommandCallback<Boolean> callback) {
        webOsClient.registerPairing(command, callback);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // Every webOS channel gets the same Pubnub config, keyed by the literal "device_id".
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    /**
     * Returns true on every path; the result of the connect arrives only through the callback.
     * With faileIfWSNotRunning set, it fails at once without contacting the TV. Otherwise the TV
     * is woken and, if awake, checkAppRunning(params) continues the chain.
     */
    @Override
    public boolean launchAndConnect2(HashMap<String, String> params, boolean faileIfWSNotRunning, DeviceConnector.ConnectionCallback callback) {
        if (faileIfWSNotRunning) {
            if (callback != null) {
                callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }
            return true;
        }

        // Stored before the wake-up request because every async handler in the chain reads the
        // field, not the argument.
        this.connectionCallback = callback;

        Logger.v(TAG, "Waking up TV");
        String key =getWakeUpKey();
        webOsClient.sendKeyWithWakeUp(key, false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isTvAwake) {
                Logger.v(TAG, "Wake up onSuccess(): isAwake = " + isTvAwake);
                if (isTvAwake) {
                    // Resolves to the HashMap overload below, which continues the connect; it is
                    // not the ICommandCallback override above.
                    checkAppRunning(params);
                } else {
                    // A false wake result ends the attempt like a failure does.
                    DeviceConnector.ConnectionCallback cb = connectionCallback;
                    if (cb != null) {
                        cb.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not awake"));
                        connectionCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                Logger.v(TAG, "Wake up onFailure()");

                DeviceConnector.ConnectionCallback cb = connectionCallback;
                if (cb != null) {
                    cb.onConnectionFailure(err);
                    connectionCallback = null;
                }
            }
        });

        return true;
    }

    @Override
    public void addListener(@NonNull WsMetricsListener listener) {
        webOsClient.setEventListener(listener);
    }

    /**
     * The fixed id is the fallback. It stays when the given id is null or empty, or starts with
     * "tv.belsario" in any case, for example "TV.Belsario.demo".
     */
    public final void setAppId(String appId) {
        this.appId = "com.lgsmartplatform.redirect.clasptvlg";

        // The fixed id is already set above, so returning without assigning keeps the fallback.
        if (!TextUtils.isEmpty(appId) &&
                !appId.toLowerCase().startsWith("tv.belsario"))
            this.appId = appId;
    }

    /**
     * Asynchronous: webOsVersion is filled in whenever the response arrives. A failure or a null
     * response only logs, so the version stays as it was and is not requested again.
     */
    public final void fetchWebOsVersion() {
        webOsClient.getDeviceInfo(new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject info) {
                if (info != null) {
                    webOsVersion = parseWebOsVersion(info);
                    Logger.e(TAG, "Requested LG WebOS version: " + webOsVersion);
                } else {
                    Logger.e(TAG, "Error requesting LG WebOS version: empty response");
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                String msg = err != null ? err.getLocalizedMessage() : "Unknown error";
                Logger.e(TAG, "Failure requesting LG WebOS version: " + msg);
            }
        });
    }

    /**
     * Example: {"payload":{"deviceOSVersion":"5.2.0"}} gives "5.2.0". A missing payload gives "",
     * and so does a missing key, because optString returns "" for absent names.
     */
    public final String parseWebOsVersion(JSONObject deviceInfo) {
        String version = "";

        JSONObject payload = deviceInfo.optJSONObject("payload");
        if (payload != null) {
            version = payload.optString("deviceOSVersion");
        }

        return version;
    }

    /**
     * Any exception from the config chain, such as a missing system config, falls back to
     * DEFAULT_WEBOS_VERSION.
     */
    public final String getMinimumWebOsVersion() {
        String minVersion;
        try {
            minVersion = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
        } catch (Exception e) {
            minVersion = DEFAULT_WEBOS_VERSION;
        }

        Logger.v(TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", minVersion));

        return minVersion;
    }

    /**
     * Any exception while reading config yields DEFAULT_WAKE_UP_KEY.
     */
    public final String getWakeUpKey() {
        String wakeUpKey;
        try {
            wakeUpKey = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
        } catch (Exception e) {
            wakeUpKey = DEFAULT_WAKE_UP_KEY;
        }

        return wakeUpKey;
    }

    /**
     * The Boolean from launchClaspTv is taken as "app is running". True waits for the sync hello
     * through startSyncTimer, false launches the web app, and a failure ends the attempt.
     */
    public final void checkAppRunning(final HashMap<String, String> params) {
        Logger.v(TAG, "Checking if app is running");
        webOsClient.launchClaspTv(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAppRunning) {
                Logger.v(TAG, "IsWebAppRunning response=" + isAppRunning);

                if (isAppRunning) {
                    Logger.v(TAG, "App seems to be already running. Checking sync ...");
                    // app is running - wait for the sync connection before declaring success
                    startSyncTimer(params);
                } else {
                    Logger.v(TAG, "App is not running. Launching it ...");

                    // app is not running on the TV, launch it
                    launchWebApp(params);
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                Logger.v(TAG, "Call to check current running app failed!");

                DeviceConnector.ConnectionCallback cb = connectionCallback;
                if (cb != null) {
                    cb.onConnectionFailure(err);
                    connectionCallback = null;
                }
            }
        });
    }

    /**
     * A null params is replaced by a new map. A non-null map passed in is changed, because the
     * "deviceid" entry is written into it. Example: null becomes a map holding only deviceid =
     * SdkInfo.deviceId.
     */
    public final void launchWebApp(HashMap<String, String> params) {
        Logger.v(TAG, "Invoking launchWebApp ...");

        if (params == null) {
            params = new HashMap<String,String>();
        }
        params.put("deviceid", SdkInfo.deviceId);
        webOsClient.launchWebApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAppLaunched) {
                Logger.v(TAG, "App launched, waiting for hello rsp");

                // Reports success once the session reports the launch, without waiting for the
                // sync hello.
                DeviceConnector.ConnectionCallback cb = connectionCallback;
                if (cb != null) {
                    cb.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                Logger.w(TAG, "Could not launch app!");

                DeviceConnector.ConnectionCallback cb = connectionCallback;
                if (cb != null) {
                    cb.onConnectionFailure(err);
                }
            }
        });
    }

    public final void startSyncTimer(HashMap<String, String> params) {
        Logger.v(TAG, "Launching timer to check sync");

        // A new Timer per call. The first check runs at once, then one check each second.
        Timer t = new Timer();
        AppLaunchWaitTask task = new AppLaunchWaitTask(t, params);
        t.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Checks the sync channel state once per tick. Example: if the channel never connects, the
     * ticks at 0, 1, 2 and 3 s raise retryCount to 4, and the tick at 4 s stops the timer and
     * launches the web app. That gives five checks over about four seconds; CONNECTED on any tick
     * reports success instead.
     */
    public final class AppLaunchWaitTask extends TimerTask {
        public Timer timer;
        public boolean done;
        public HashMap<String, String> params;
        public final int maxRetries = 4;
        public int retryCount = 0;

        public AppLaunchWaitTask(Timer t, HashMap<String, String> params) {
            timer = t;
            done = false;
            this.params = params;
        }

        @Override
        public void run() {
            // Once an outcome is reached, done makes any later run do nothing.
            if (!done) {
                // channel is the sync client this channel inherits. CONNECTED is taken as the
                // app's hello.
                if (channel.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED) {
                    Logger.v(TAG, "Declaring app launch success because we got sync hello");
                    done = true;
                    // Cancelling stops further ticks before the callback runs, so success is
                    // reported only once.
                    timer.cancel();
                    DeviceConnector.ConnectionCallback cb = connectionCallback;
                    if (cb != null) {
                        cb.onConnectionSuccess();
                        connectionCallback = null;
                    }
                } else {
                    // check if we have exceeded retries
                    if (retryCount >= maxRetries) {
                        Logger.v(TAG, "Timer expired. Terminating current app ...");
                        done = true;
                        timer.cancel();
                        // After the retries run out, the attempt continues through launchWebApp,
                        // which reports to connectionCallback.
                        launchWebApp(params);
                    } else {
                        retryCount++;
                        Logger.v(TAG, "No sync hello yet, starting wait round = " + retryCount + "(" + maxRetries + ")");
                    }
                }
            }
        }
    }
}
