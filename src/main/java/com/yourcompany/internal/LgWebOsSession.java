/*
 * Drives one LG webOS TV over a CommandSocket that pairs a secure wss URI on port 3001 with a
 * plain ws URI on port 3000, both built from the discovered device's IP address. Most public
 * methods wrap a request in a command object and queue it on that shared socket, and results come
 * back through ICommandCallback. Key presses take two hops: a pointer socket lookup returns a
 * path, then MouseSocketCallback turns it into URIs and sends the key on a new WebSocketKeySender.
 * App store launching, wake-up and the Enter follow-up chain through separate callback classes
 * that keep a reference to this session.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Command;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * LG WebOS specific session logic
 */
public class LgWebOsSession implements AppStatusChecker {
    public static final String TAG = "df";

    /**
     * Also read by AppStoreDelayCallback for the wait after the app store reaches the foreground.
     */
    public ScreenDeviceConfig deviceConfig;

    public SsdpInstance2 device;
    public CommandSocket dualSocket;
    public String appStoreId;  // Cache the appStoreId from deviceConfig
    /**
     * Built with this session in the constructor; pollForAppInstall only delegates to it.
     */
    public AppInstallPoller installPoller;
    /**
     * Null until setEventListener is called; every key sender created in MouseSocketCallback
     * receives whatever value it holds at that moment.
     */
    public WsMetricsListener eventListener;
    public static final String SCHEME_WS = "ws";
    public static final String PORT_WS = "3000";
    public static final String SCHEME_WSS = "wss";
    public static final String PORT_WSS = "3001";
    /**
     * Matches a dotted IPv4 address whose four octets are each 0 to 255; withPort uses it to
     * locate where a port goes.
     */
    public static String IP_ADDRESS_PATTERN =
            "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
    /**
     * These four scheme and port values are fixed here and reused by MouseSocketCallback to
     * rebuild pointer socket URIs.
     */
    public final String secureScheme;
    public final String securePort;
    public final String plainScheme;
    public final String plainPort;

    public LgWebOsSession(ScreenDeviceConfig deviceConfig, SsdpInstance2 device) {
        this.deviceConfig = deviceConfig;
        this.appStoreId = deviceConfig.mAppStoreId;  // Cache it during construction
        this.device = device;
        this.secureScheme = SCHEME_WSS;
        this.securePort = PORT_WSS;
        this.plainScheme = SCHEME_WS;
        this.plainPort = PORT_WS;
        URI secureUrl = createUri(secureScheme, securePort);
        URI plainUrl = createUri(plainScheme, plainPort);
        this.dualSocket = new CommandSocket(secureUrl, plainUrl);
        dualSocket.setTrustManagers(TaskRunners.INSTANCE.getTrustManagers());
        this.installPoller = new AppInstallPoller(this);
        Logger.v(TAG, "WebOsServiceInstance = " + device.toDetailedString());
    }

    public static String withPort(String urlStr, String port) {
        Pattern pattern = Pattern.compile(IP_ADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(urlStr);
        if(matcher.find()) {
            String ipAddress = matcher.group();
            Logger.v(TAG, "Given URL = " + urlStr + ", matched ip = " + ipAddress);
            urlStr = urlStr.replaceAll(ipAddress, ipAddress + ":" + port);
        }
        Logger.v(TAG, "Final URL = " + urlStr);
        return urlStr;
    }

    public void getDeviceInfo(ICommandCallback<JSONObject> callback) {
        LgHelloCommand command = new LgHelloCommand(callback);
        dualSocket.addCommand(command);
    }

    /**
     * The client key is the one stored for this device's service UUID. When it is null, empty or
     * "NONE", the method returns without queuing anything and the callback is never invoked.
     */
    public void reconfirmPairing(ICommandCallback<Boolean> callback) {
        String clientKey = PreferenceStore.getWebosPin(device.serviceUuid);
        Logger.v(TAG, "Reconfirm pairing - client key " + clientKey);
        if(clientKey == null || clientKey.isEmpty() || clientKey.equalsIgnoreCase("NONE")) {
            return;
        }
        CheckPairingCommand command = new CheckPairingCommand(callback);
        command.clientKey = clientKey;
        dualSocket.addCommand(command);
    }

    public void checkPairing(ICommandCallback<Boolean> callback) {
        RegisterCommand command = new RegisterCommand(callback);
        command.setServiceId(device.serviceUuid);
        dualSocket.addCommand(command);
    }

    public void registerPairing(String pin, ICommandCallback<Boolean> callback) {
        // Sends the PIN the user read off the TV, tagged with the service UUID like checkPairing's
        // RegisterCommand.
        PinConfirmCommand command = new PinConfirmCommand(pin, callback);
        command.setServiceId(device.serviceUuid);
        dualSocket.addCommand(command);
    }

    /* Launches the app store, waits for it to be in the foreground
     * and then reports success after a configurable delay.
     * */
    public void launchAppStoreAndWait(@NonNull ICommandCallback<Boolean> callback) {
        // Chain: launch command, AppStoreLaunchCallback, waitForAppStoreForeground,
        // AppStoreDelayCallback, configured delay, AppStoreSuccessRunnable, then callback.
        launchAppStore(new AppStoreLaunchCallback(this, callback));
    }

    /**
     * Plain launch without waiting; callback receives the launch command's own result.
     */
    public void launchAppStore(@NonNull ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Launching app store");
        LaunchAppStoreCommand command = new LaunchAppStoreCommand(appStoreId, callback);
        dualSocket.addCommand(command);
    }

    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Confirming app install");
        // Sends the wake key "0" followed by ENTER, each through the pointer socket path.
        wakeUp(true, callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        // appStoreId serves as the app id here and is also what getStatusMethod returns to
        // AppStatusChecker users.
        CheckAppInstalledCommand command = new CheckAppInstalledCommand(appStoreId, callback);
        dualSocket.addCommand(command);
    }

    @Override
    public String getStatusMethod() {
        return appStoreId;
    }

    public void pollForAppInstall(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app install success");
        installPoller.pollForAppInstall(callback);
    }

    public void launchApp(HashMap<String, String> launchParams, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Invoking CommandLaunchApp ...");
        // Both launch variants pass the cached appStoreId as the app to start, together with the
        // caller's parameters.
        final LaunchAppCommand3 command = new LaunchAppCommand3(appStoreId, launchParams, callback);
        dualSocket.addCommand(command);
    }

    public void launchWebApp(HashMap<String, String> launchParams, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
        final LaunchWebAppCommand command = new LaunchWebAppCommand(appStoreId, launchParams, callback);
        dualSocket.addCommand(command);
    }

    /**
     * Only checks whether the app with this fixed id is in the foreground; callback gets true or
     * false from isAppRunning.
     */
    public void launchClaspTv(ICommandCallback<Boolean> callback) {
        final String appId = "com.lgsmartplatform.redirect.clasptvlg";
        isAppRunning(appId, callback);
    }

    public void isCurrentAppRunning(ICommandCallback<Boolean> callback) {
        isAppRunning(appStoreId, callback);
    }

    /**
     * Fetches the foreground app id and compares it with appId ignoring case, so "COM.X" matches
     * "com.x". A null or "NONE" foreground id counts as not running and yields onSuccess(false),
     * not a failure.
     */
    public void isAppRunning(String appId, ICommandCallback<Boolean> callback) {
        ICommandCallback<String> foregroundAppCallback = new ICommandCallback<String>() {
            @Override
            public void onSuccess(String foregroundAppId) {
                if (foregroundAppId != null && !foregroundAppId.equalsIgnoreCase("NONE") && foregroundAppId.equalsIgnoreCase(appId)) {
                    Logger.d(TAG, "App is running with id = " + appId);
                    callback.onSuccess(true);
                } else {
                    Logger.d(TAG, "App is not running with id = " + appId);
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Failed to verify running state of the app = " + appId +
                        " error = " + (error != null ? error.getLocalizedMessage() : "Unknown error"));
                callback.onFailure(error);
            }
        };

        ForegroundAppCommand foregroundApp = new ForegroundAppCommand(foregroundAppCallback);
        dualSocket.addCommand(foregroundApp);
    }

    /**
     * The key goes out first; WakeUpCallback then decides whether ENTER follows and which outcome
     * reaches callback.
     */
    public void sendKeyWithWakeUp(@NonNull String key, boolean sendEnter, ICommandCallback<Boolean> callback) {
        // Do WAKEUP
        Logger.v(TAG, "Invoking WAKEUP ...");
        sendKey(key, new WakeUpCallback(this, sendEnter, callback));
    }

    /**
     * MouseSocketCallback treats the string this returns as the pointer socket path.
     */
    public void getRunningAppId(ICommandCallback<String> callback) {
        WebOsPointerSocketCommand command = new WebOsPointerSocketCommand(callback);
        dualSocket.addCommand(command);
    }

    /**
     * The listener goes to the command socket now and is kept for key senders created later.
     */
    public void setEventListener(@NonNull WsMetricsListener listener) {
        this.eventListener = listener;
        dualSocket.setMetricsReporter(listener);
    }

    public boolean isConnected() {
        return dualSocket.isConnected();
    }

    /* Polls for appstore to be in foreground
     * Sends an AppStoreCheckCommand to socket
     * Retries after a delay as command completes
     * Fails out and propagates error if polling finishes
     * */
    public final void waitForAppStoreForeground(@NonNull ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app store in foreground");
        AppStoreCheckCommand checkCommand = new AppStoreCheckCommand(dualSocket);
        ExponentialRetriesCommand command = new ExponentialRetriesCommand(checkCommand);
        command.setRetryDelayMultiplier(1);
        command.setTimeout(30000L);
        command.setRetries(45);
        command.execute(callback);
    }

    public final void wakeUp(boolean sendEnter, ICommandCallback<Boolean> callback) {
        sendKeyWithWakeUp("0", sendEnter, callback);
    }

    /**
     * Two hops: look up the pointer socket path, then MouseSocketCallback opens a key sender on it
     * and sends the key.
     */
    public final void sendKey(@NonNull final String key, ICommandCallback<Boolean> callback) {
        getRunningAppId(new MouseSocketCallback(this, key, callback));
    }

    @NonNull
    public final URI createUri(@NonNull String scheme, @NonNull String port) {
        final String url = scheme + "://" + device.ipAddress + ":" + port;
        return URI.create(url);
    }

    /* Build the socket URI from the string.
     * It replaces the wss => ws or ws => wss conversion depending on the given scheme.
     * It also replaces the default port in the string when it is present,
     * and otherwise appends the given port to the IP address. */
    @NonNull
    public final URI buildSocketUri(@NonNull String uri, @NonNull String scheme, @NonNull String port) {
        // "wss" contains "ws", so wss is tested first, and the upgrade branch requires wss to be
        // absent; otherwise "wss" would become "wsss".
        if(uri.contains(SCHEME_WSS) && SCHEME_WS.equals(scheme)) {
            uri = uri.replace(SCHEME_WSS, SCHEME_WS);
        }
        else if(!uri.contains(SCHEME_WSS) && uri.contains(SCHEME_WS) && SCHEME_WSS.equals(scheme)) {
            uri = uri.replace(SCHEME_WS, SCHEME_WSS);
        }
        // Either default port in the input ends up as the requested port.
        uri = uri.replace(PORT_WSS, port).replace(PORT_WS, port);
        // Only when neither default port is present is the port appended after the IP address.
        if(!uri.contains(PORT_WS) && !uri.contains(PORT_WSS)) {
            uri = withPort(uri, port);
        }
        Logger.v(TAG, "Built URL = " + uri);
        URI webUri = URI.create(uri);
        return webUri;
    }
}
