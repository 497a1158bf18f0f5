/*
 * Controls a cast device through the GoogleCastFacade singleton and the cast SDK.
 * launchAndConnect2 stores the connection listener, reads the receiver app id from config, and
 * connects the facade first if needed, with connectPending telling the connect callback to
 * continue. Once connected, checkRunningAppAndLaunch joins or launches the app. Success goes to
 * onReceiverConnected, which marks the app started, stores the session id and selects the media
 * route. Failure goes to onReceiverFailed, which tears down and reports the failure. The
 * appStarted and sessionId fields are shared with checkAppRunning and buildParams.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Locale;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastScreen extends BaseDeviceController {

    public static final String LOG_TAG = "r5";

    /**
     * Holds the device's GOOGLECAST service; its castDevice is used to connect and its routeInfo
     * to select the media route.
     */
    public GoogleCastDevice castScreenDevice;

    public CastDevice castDevice;

    /**
     * Set by onReceiverConnected and cleared by teardown or by an app disconnect; checkAppRunning
     * requires it to be true.
     */
    public boolean appStarted;

    /**
     * Session id of the joined or launched receiver app; null before a connection and after
     * teardown.
     */
    public String sessionId;

    /**
     * Receiver app id from the screen device config; set to empty by each launchAndConnect2 and
     * compared with the running app id to decide between joining and launching.
     */
    public String appStoreId;

    /**
     * Passed to LaunchAppCommand only; it is true only when the config app type is exactly "full".
     */
    public boolean fullAppMode = false;

    /**
     * Set true only when launchAndConnect2 has to connect the facade first, so the connect success
     * callback knows to go on to launch or join.
     */
    public boolean connectPending;

    /**
     * When true, checkRunningAppAndLaunch always joins, even if the running app id differs or none
     * is running.
     */
    public boolean forceLaunch;

    /**
     * Receives the outcome of launchAndConnect2; it is cleared after a failure or a disconnect, so
     * each of those is reported once.
     */
    public DeviceConnector.ConnectionCallback connectionListener;

    @NonNull
    public final VolumeNotifier volumeSync;

    public GoogleCastScreen(Device device) {
        super(device);

        // The cast device is the device's GOOGLECAST service. A missing entry makes the next line
        // throw NullPointerException.
        this.castScreenDevice = (GoogleCastDevice) device.servicesByType.get(PlatformType.GOOGLECAST);
        this.castDevice = this.castScreenDevice.castDevice;

        this.appStarted = false;
        this.sessionId = null;
        this.connectPending = false;
        this.volumeSync = new VolumeNotifier();
    }

    @Override
    public int getCheckLevel() {
        return 1;
    }

	// ===================================================================
    // Google Cast Device-specific methods
	// ===================================================================

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {

        Logger.d(LOG_TAG, String.format(Locale.US, "isAppRunning: GoogleCastApiConnected = %s, appStarted = %s",
                GoogleCastFacade.getInstance().isConnected(), this.appStarted));

        // Both conditions are needed: the facade can be connected while no receiver app has been
        // joined or launched yet.
        if (GoogleCastFacade.getInstance().isConnected() &&
                this.appStarted) {
            if (callback != null) {
                callback.onSuccess(true);
                return;
            }
        }

        // A null callback gets no answer; any non-null callback reaches the failure call only when
        // the success path above did not return.
        if (callback != null) {
            callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
        }
    }

    @Override
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
        // Invoke isAppRunning
        checkAppRunning(callback);
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> isAvailableCallback) {
        // Nothing specific to check here, so return the default
        isAvailableCallback.onSuccess(true);
    }


    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        SyncChannelConfig config;

        LayoutsConfig.ChromecastSyncType chromecastSyncType = SettingsFacade.getInstance().getSyncType();

        // Only the custom channel setting selects the cast channel; any other sync type, including
        // null, uses the other factory config keyed by "session_id".
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL == chromecastSyncType) {
            config = SyncChannelConfigFactory.createGoogleCastChannelConfig();
        } else {
            config = SyncChannelConfigFactory.createPubnubChannelConfig("session_id");
        }

        return config;
    }

    @Override
    public HashMap<String, String> buildParams(String uuid) {
        HashMap<String, String> params = super.buildParams(uuid);

        // An empty value is sent before any connection; otherwise the id is lowercased, so a
        // session id "AB12" is sent as "ab12".
        params.put("session_id", sessionId == null ? "" : sessionId.toLowerCase());
        params.put("device_type", ScreenType2.CHROMECAST.key);

        return params;
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> params, boolean forceLaunch, DeviceConnector.ConnectionCallback connectionListener) {
        this.connectionListener = connectionListener;
        // Each call resets the launch state, so an earlier attempt's pending flag, app id and app
        // mode do not carry over.
        this.connectPending = false;
        this.forceLaunch = forceLaunch;

        this.appStoreId = "";
        this.fullAppMode = false;

        ScreenDeviceConfig scrnDeviceConfig = this.info.getScreenDeviceConfig();
        // With no screen device config, appStoreId stays empty and fullAppMode stays false.
        String appType = "";
        if (scrnDeviceConfig != null) {
            this.appStoreId = scrnDeviceConfig.mAppStoreId;

            // The app type comes from the config of the fixed ScreenType2 constant named here, not
            // from this device's config.
            scrnDeviceConfig = ScreenType2.SONY_ANDROID_TV.getConfig();
            if (scrnDeviceConfig != null) {
                appType = scrnDeviceConfig.mAppType;
            }
            if (appType != null && appType.equals("full")) {
                this.fullAppMode = true;
            }
        }

        // If the facade is already connected, the launch or join starts now; otherwise it starts
        // from the connect success callback in connectGooglePlay.
        if (GoogleCastFacade.getInstance().isConnected()) {
            Logger.w(LOG_TAG, "launchApp() - already connected to Google Play Services");
            checkRunningAppAndLaunch();
        } else {
            Logger.w(LOG_TAG, "launchApp() - not connected to Google Play Services, connecting");
            this.connectPending = true;
            connectGooglePlay();
        }

        // The result only says the attempt started; the outcome arrives later through
        // connectionListener.
        return true;
    }

    @Override
    public void disconnect(boolean shouldStopVideo, String disconnectReason) {
        super.disconnect(shouldStopVideo, disconnectReason);
        Logger.v(LOG_TAG, "Teardown from unLaunchApp");

        // Teardown ends the cast session but leaves the media route selected; the route is
        // unselected only for a user-invoked disconnect.
        teardown();

        if (disconnectReason != null && disconnectReason.equals("USER_INVOKED_DISCONNECT")) {
            Logger.w(LOG_TAG, "Invoking unselect media route");
            unselectRoute();
        }
    }

    @Override
    public float getVolumeLevel() {
        return GoogleCastFacade.getInstance().getStreamVolume();
    }

    @Override
    public boolean isMuted() {
        return GoogleCastFacade.getInstance().isStreamMute();
    }

    @Override
    public void setVolume(float volume) {
        GoogleCastFacade.getInstance().setStreamVolume(volume);
    }

    @Override
    public void setMuted(boolean muted) {
        GoogleCastFacade.getInstance().muteStreamVolume(muted);
    }

    @Override
    public void addListener(ProgressListener listener) {
        this.volumeSync.addListener(listener);
    }

    @Override
    public void removeListener(ProgressListener listener) {
        this.volumeSync.removeListener(listener);
    }

    public Cast.Listener castListener = new Cast.Listener() {

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(LOG_TAG, "CastListener onApplicationStatusChanged");
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(LOG_TAG, "CastListener onVolumeChanged");
            // Reads the current volume and mute state from the facade at the moment of the event
            // and passes both to the registered listeners.
            volumeSync.onVolumeChanged(GoogleCastFacade.getInstance().getStreamVolume(), GoogleCastFacade.getInstance().isStreamMute());
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.d(LOG_TAG, "CastListener Application onApplicationDisconnected: statusCode = " + statusCode);

            // Clearing appStarted makes later checkAppRunning calls fail until a new join or
            // launch succeeds.
            appStarted = false;

            unselectRoute();

            if (connectionListener != null) {
                connectionListener.onDisconnection(BelsarioError.newError("GENERIC_ERROR", "Google Cast listener disconnected"));
                // The listener is cleared after it is told, so a second disconnect event does not
                // report again.
                connectionListener = null;
            }
        }
    };

    /**
     * Joins the receiver app when it is already running or a forced launch was
     * requested, otherwise launches it.
     */
    public final void checkRunningAppAndLaunch() {
        boolean appRunning = false;
        String runningAppId = GoogleCastFacade.getInstance().getRunningApplicationId();

        // An empty or null running app id leaves appRunning false, and so does an empty
        // appStoreId; for example, a running id "X" joins only when appStoreId is also "X".
        if (!TextUtils.isEmpty(runningAppId)) {
            if (runningAppId.equals(this.appStoreId)) {
                appRunning = true;
            }
        }

        // Joining is used when the app is already running or forceLaunch is set; otherwise a new
        // instance is launched.
        if (forceLaunch || appRunning) {
            // Join and register
            joinApp();
        } else {
            launchNewApp();
        }
    }

    public final void launchNewApp() {

        Logger.d(LOG_TAG, "Launching app with appStoreID = " + this.appStoreId);

        // The launch result goes to CastCommandCallback, which leads to the same connected or
        // failed handlers as a join.
        Command cmd = new LaunchAppCommand(this.appStoreId, this.fullAppMode);
        cmd.execute(new CastCommandCallback());
    }

    private class CastCommandCallback implements ICommandCallback<String>{

        @Override
        public void onSuccess(String sessionID) {
            Logger.d(LOG_TAG, "Launch Google Cast Application succeeded! sessionID = " + sessionID);
            onReceiverConnected(sessionID);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.d(LOG_TAG, "Launch Google Cast Application failed! error = " + error.getLocalizedMessage());
            onReceiverFailed(error);
        }
    }

    public final void joinApp() {

        Logger.d(LOG_TAG, "Joining app with appStoreID = " + this.appStoreId);

        // Unlike the launch path, the join command gets only the app id and not fullAppMode.
        Command cmd = new JoinCastAppCommand(this.appStoreId);
        cmd.execute(new ICommandCallback<String>() {

            @Override
            public void onSuccess(String sessionID) {
                Logger.d(LOG_TAG, "Joining Google Cast Application succeeded! sessionID = " + sessionID);
                onReceiverConnected(sessionID);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "Joining Google Cast Application failed! error = " + error.getLocalizedMessage());
                onReceiverFailed(error);
            }
        });
    }

    public final void onReceiverConnected(String sessionId) {
        Logger.d(LOG_TAG, "onGoogleCastReceiverConnected: sessionId = " + sessionId);

        this.appStarted = true;

       // Save sessionID for later use
        this.sessionId = sessionId;

        // The session id is given to the facade before the remote media player is registered.
        GoogleCastFacade.getInstance().setSessionID(sessionId);

        GoogleCastFacade.getInstance().registerRemoteMediaPlayer();

        selectRoute();

        // The listener is told of success but kept, so a later app disconnect can still report
        // onDisconnection to it.
        if (this.connectionListener != null) {
            this.connectionListener.onConnectionSuccess();
        }
    }

    public final void teardown() {
        Logger.v(LOG_TAG, "teardown");

        // Without an API client there is no session to leave; the listener stays registered, and
        // only sessionId is cleared below.
        if (GoogleCastFacade.getInstance().getGoogleApiClient() != null) {

            if (GoogleCastFacade.getInstance().isConnected() ||
                    GoogleCastFacade.getInstance().isConnecting()) {

                // A failure to leave the application is logged and ignored, so the facade still
                // disconnects and appStarted is still cleared.
                try {
                    Cast.CastApi.leaveApplication(GoogleCastFacade.getInstance().getGoogleApiClient());
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getMessage());
                }

                GoogleCastFacade.getInstance().disconnect();

                this.appStarted = false;
            }

            // The listener is unregistered and the client cleared even when the facade was neither
            // connected nor connecting.
            GoogleCastFacade.getInstance().unregisterCastListener(this.castListener);
            GoogleCastFacade.getInstance().clearGoogleAPIClient();
        }

        this.sessionId = null;
    }

    public final void selectRoute() {
        // Android's MediaRouter must be used on the main thread, so the work is posted with
        // runOnUI and happens after this method returns.
        AsyncManager.runOnUI(new Runnable(){
            @Override
            public void run() {
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getAppContext());
                try {
                    MediaRouter.RouteInfo routeInfo = castScreenDevice.routeInfo;
                    // With no route info on the device, no route is selected, and an exception
                    // while selecting is only logged.
                    if (routeInfo != null) {
                        mediaRouter.selectRoute(routeInfo);
                    }
                } catch(Exception e) {
                    Logger.w(LOG_TAG, "Caught exception while selecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    public final void unselectRoute() {
        AsyncManager.runOnUI(new Runnable(){
            @Override
            public void run() {
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getAppContext());
                try {
                    mediaRouter.unselect(1);
                } catch(Exception e) {
                    Logger.w(LOG_TAG, "Caught exception while unselecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Connects to the Google Play Services API using the provided CastDevice and
     * CastListener object instances.
     */
    public final void connectGooglePlay() {
        // The cast listener is registered before connecting, so volume and disconnect events are
        // received as soon as the connection exists.
        Context context = BelsarioContext.getInstance().getAppContext();

        // Register Cast Listener to get updates
        GoogleCastFacade.getInstance().registerCastListener(this.castListener);

        // Connect to GPS
        GoogleCastFacade.getInstance().connect(this.castDevice, context, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean data) {
                Logger.d(LOG_TAG, "Connected to Google Play Services!");

                // The launch or join continues only when launchAndConnect2 set connectPending, so
                // a connect started for any other reason stops here.
                if (connectPending) {
                    checkRunningAppAndLaunch();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "Failed to connect to Google Play Services: error = " + error.getLocalizedMessage());
                onReceiverFailed(error);
            }
        });
    }

    public final void onReceiverFailed(BelsarioError error) {
        Logger.d(LOG_TAG, "onGoogleCastReceiverFailed");

        // Teardown runs before the listener is told, so by the time the failure is reported the
        // session is closed and sessionId is null.
        teardown();

        if (this.connectionListener != null) {
            this.connectionListener.onConnectionFailure(error);
            this.connectionListener = null;
        }
    }

}
