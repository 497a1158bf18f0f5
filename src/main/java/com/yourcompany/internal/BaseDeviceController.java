/*
 * Base for controllers of one screen device, combining the Device record, a BaseSyncClient channel
 * and a DeviceType state. Capability queries read flags from state, while playback commands,
 * events and track calls are forwarded to the channel. The callback-based checks, launch, stop,
 * key and status methods fail with ABSTRACT_METHOD_NOT_IMPLEMENTED, and volume, mute, seek and
 * listener methods are inert defaults, so a subclass overrides what its device supports. setState
 * and a channel must be in place before the methods that read them are called.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public abstract class BaseDeviceController implements CastStatusSource, AsyncCommandHost, ReadinessCheck, ConnectionActions, ConnectionListener {
    public final String TAG = "DeviceController";
    public Device info;
    /**
     * Not assigned in this class. The forwarding methods, isConnected and a user-invoked
     * disconnect all dereference it, so a subclass must set it first.
     */
    public BaseSyncClient channel;

    public ConfigManager configManager;

    public BaseDeviceController(Device info) {
        // Uses the ConfigManager singleton; the two-argument constructor lets a caller supply its
        // own.
        this(info, ConfigManager.getInstance());
    }

    public BaseDeviceController(Device info, ConfigManager configManager) {
        this.info = info;
        this.configManager = configManager;
    }

    public void setState(DeviceType state) {
        this.state = state;
    }

    public BaseSyncClient getChannel() {
        return this.channel;
    }

    /**
     * Which app status checks AppStatusCommand runs: 3 device responding then app installed, 1 app
     * running, anything else none.
     */
    public int getCheckLevel() {
        // The base answer of 0 runs no checks; subclasses raise it.
        return 0;
    }

    public abstract void checkAppRunning(ICommandCallback<Boolean> callback);

    /**
     * A device that answers the app running check is responding.
     */
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
        // Unless a subclass overrides it, the responding check gives exactly the app-running
        // result.
        checkAppRunning(callback);
    }

    @Override
    public boolean isReady() {
        // Every state-reading query handles a null state the same way: it logs through Logger.wtf
        // and returns false (0 for getPinLength), so call setState before any of them.
        if (this.state == null) {
            Logger.wtf();
            return false;
        } else {
            return this.state.supportsAppLaunch;
        }
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> cb) {
        // Reports failure through the callback at once, on the caller's thread; subclasses that
        // support the check override it.
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Is app installed check is not implemented"));
    }

    @Override
    public boolean isSessionActive() {
        if (this.state == null) {
            Logger.wtf();
            return false;
        } else {
            // Answers from the state's supportsAppStop flag.
            return this.state.supportsAppStop;
        }
    }

    @Override
    public boolean isConnectionReady() {
        if (this.state == null) {
            Logger.wtf();
            return false;
        } else {
            // Answers from the state's supportsMediaControl flag.
            return this.state.supportsMediaControl;
        }
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAppStore() not implemented"));
    }

    @Override
    public void checkConnectionReady(ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "confirmAppInstall() not implemented"));
    }

    @Override
    public void checkPairingState(ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "cancelAppInstall() not implemented"));
    }

    @Override
    public void checkDeviceState(ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "pollAppInstalled() not implemented"));
    }

    public boolean launchAndConnect2(HashMap<String, String> appParams, boolean forceInstall, DeviceConnector.ConnectionCallback cb) {
        // Fails through onConnectionFailure and also returns false, so callers see the failure
        // either way.
        cb.onConnectionFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAndConnect() not implemented"));
        return false;
    }

    public void stopApp(ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "stopApp() not implemented"));
    }

    /**
     * The sync channel the TV app joins: a pub/sub channel named by the "device_id" launch parameter.
     */
    public SyncChannelConfig getSyncChannelConfig() {
        // "device_id" is the same key buildParams writes, so the app finds the channel name in its
        // launch parameters; change both together.
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    /**
     * Launch parameters that tell the TV app which sync channel to join and who is calling.
     */
    public HashMap<String, String> buildParams(String deviceId) {
        HashMap<String, String> params = new HashMap<>();
        // For example, buildParams("tv-42") yields a map with the single entry device_id=tv-42.
        params.put("device_id", deviceId);
        return params;
    }

    /**
     * The app id the install checks are about (the screen config's app store id), "" when the
     * config names none.
     */
    public String getStatusMethod() {
        ScreenDeviceConfig config = this.info.getScreenDeviceConfig();
        // A missing config or a null field both give "", so callers never get null.
        return config != null && config.mAppStoreId != null ? config.mAppStoreId : "";
    }

    /**
     * The id of the TV app this controller launches (the screen config's package name), "" when
     * the config names none.
     */
    public String getAppId() {
        ScreenDeviceConfig config = this.info.getScreenDeviceConfig();
        return config != null && config.mPackageName != null ? config.mPackageName : "";
    }

    public void disconnect(boolean shouldStopVideo, String disconnectReason) {
        Logger.d("DeviceController", "In Disconnect shouldStopVideo = " + shouldStopVideo);
        // Video is stopped through the VideoSessionManager singleton, not through this device's
        // channel.
        if (shouldStopVideo) {
            Logger.d("DeviceController", "Calling stop video");
            VideoSessionManager.getInstance().stop();
        }

        // disconnectReason must be non-null. Only USER_INVOKED_DISCONNECT, in any letter case,
        // makes the channel exit; other reasons leave the channel untouched.
        if (disconnectReason.equalsIgnoreCase("USER_INVOKED_DISCONNECT")) {
            this.channel.exit(disconnectReason);
        }

    }

    @Override
    public void startVideo(AppVideo event) {
        // Starts from position 0 milliseconds.
        this.startVideo(event, 0L);
    }

    @Override
    public void startVideo(AppVideo event, long timeMilli) {
        Logger.d("DeviceController", String.format("START_VIDEO: Sending command on channel=%s for video=%s", this.channel.getChannelName(), event));
        this.channel.onVideoStart(event, timeMilli);
    }

    @Override
    public void stopVideo(AppVideo event, String message) {
        this.channel.stopVideo(event, message);
    }

    @Override
    public void playVideo(AppVideo event) {
        this.channel.playVideo(event);
    }

    @Override
    public void pauseVideo(AppVideo event) {
        this.channel.pauseVideo(event);
    }

    @Override
    public boolean isReady2() {
        if (this.state == null) {
            Logger.wtf();
            return false;
        } else {
            // isReady2 answers with the state's pairingRequired flag.
            return this.state.pairingRequired;
        }
    }

    @Override
    public int getPinLength() {
        if (this.state == null) {
            Logger.wtf();
            return 0;
        } else {
            // The state's authLevel serves as the PIN length, or 0 when state is null.
            return this.state.authLevel;
        }
    }

    @Override
    public void seekVideo(AppVideo event, long durationMilli) {
        this.channel.seekVideo(event, durationMilli);
    }

    @Override
    public boolean isConnected() {
        // Only CONNECTED counts; any other connection state gives false.
        return this.channel.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED;
    }

    public boolean supportsCaptions() {
        if (this.state == null) {
            Logger.wtf();
            return false;
        } else {
            // Answers from the state's supportsVolume flag.
            return this.state.supportsVolume;
        }
    }

    public void setVideoTracks(AppVideo event, List<VideoTrackInfo> tracksInfo) {
        this.channel.setVideoTracks(event, tracksInfo);
    }

    public VideoTrackStatus getVideoTrackStatus() {
        return this.channel.getVideoTrackStatus();
    }

    public boolean isMuteSupported() {
        if (this.state == null) {
            Logger.wtf();
            return false;
        } else {
            // Answers from the state's supportsInputControl flag.
            return this.state.supportsInputControl;
        }
    }

    /**
     * The volume, mute, seek and listener methods below are fixed defaults: setters and listener
     * calls do nothing, and getters report 0, 0.0 or false.
     */
    public void setVolume(float value) {
    }

    public void setMuted(boolean muted) {
    }

    public float getVolumeLevel() {
        return 0.0F;
    }

    public boolean isMuted() {
        return false;
    }

    public int getMinVolume() {
        return 0;
    }

    public boolean isSeekSupported() {
        return false;
    }

    public void addListener(ProgressListener listener) {
    }

    public void removeListener(ProgressListener listener) {
    }

    @Override
    public void queryStatus(ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Check pairing is not implemented"));
    }

    @Override
    public void queryStatusFor(String appId, ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Confirm pairing is not implemented"));
    }

    public void closeApp(String appId, ICommandCallback<Boolean> cb) {
        // Reports success right after handing appId to processCommand, without waiting for any
        // answer from the device.
        this.channel.processCommand(appId);
        cb.onSuccess(true);
    }

    public void sendKey(CommandRequest data, ICommandCallback<Boolean> cb) {
        cb.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "sendKey: invoked on device that doesn't implement it."));
    }

    public void sendEvent(@NonNull String event, @NonNull JSONObject data) {
        Logger.d("DeviceController", "Send event = " + event + " with data = " + data);
        this.channel.sendEvent(event, data);
    }

    public boolean isCustomDriver() {
        // Class.equals is identity, so only GoogleCastScreen itself matches, not a subclass. A
        // null state or launcherClass gives false.
        return this.state != null && this.state.launcherClass != null ? this.state.launcherClass.equals(GoogleCastScreen.class) : false;
    }

    @Override
    public String toString() {
        // info and its device type must be non-null, as both are dereferenced.
        return String.format("[Device TYP:%s MAN:%s MOD:%s IP:%s MOD#:%s ID:%s]", this.info.getDeviceType().key, this.info.manufacturer, this.info.modelName, this.info.ipAddress, this.info.modelNumber, this.info.deviceId);
    }

    /**
     * SOURCE retention means the compiler drops it, so it cannot be seen by reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }


    /**
     * Integer state codes ordered 0 to 3, separate from the DeviceType held in state.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_READY = 3;
    /**
     * Null until setState; every capability query above reads it.
     */
    public DeviceType state;
}
