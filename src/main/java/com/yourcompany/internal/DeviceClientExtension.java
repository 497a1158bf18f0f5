/*
 * Wraps one controller inside another and passes every call down the stack, so a subclass
 * overrides only the calls it adds behaviour to and reaches the next layer through super. Besides
 * the forwarded calls, it has helpers that join the sync channel and launch the TV app. Both
 * helpers build their parameters with the same buildParams, which is what lets the channel alias
 * match the name the launched app is given. The sync client and the state are taken from the
 * wrapped controller, so every layer of the stack acts on one channel.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A controller that wraps another one (ControllerFactory stacks them: pairing strategy, metrics,
 * video info) and hands every call on to it. Subclasses override the calls they add to. The
 * helpers below join the sync channel and launch the app through the wrapped controller.
 */
public class DeviceClientExtension extends BaseDeviceController {

    /**
     * The next controller down the stack. Every forwarded call goes here, and getChannel and
     * buildParams go here too, so the helpers reach the wrapped controller's sync client and
     * launch parameters.
     */
    public final BaseDeviceController deviceController;

    public DeviceClientExtension(BaseDeviceController deviceController) {
        // The device info is taken from the wrapped controller, so getConnectionInfo and
        // reportEvent describe the same device at every layer.
        super(deviceController.info);
        this.deviceController = deviceController;
        // Starts with the wrapped controller's state value. After this, setState writes to both so
        // they stay in step.
        this.state = deviceController.state;
    }

    // ------------------------------------------------------------------
    // Helpers for the strategies
    // ------------------------------------------------------------------

    /**
     * Opens the sync channel, named by the launch parameter the channel config points at, so that
     * it is the one the launched TV app joins.
     */
    public void connectSync(SyncChannelConfig config, boolean allowSyncErrorMessages, IChannelProvider.IChannelStatusCallback callback) {
        // The sync client comes from the wrapped controller, through the getChannel override
        // below. Without one, the callback gets a GENERIC_ERROR at once and nothing is connected.
        BaseSyncClient client = getChannel();
        if (client == null) {
            callback.onConnectionFailure(tv.belsario.utils.BelsarioError.newError("GENERIC_ERROR", "No sync client"));
            return;
        }
        // The config's channel id is used as a key into the launch parameters, so the alias is the
        // value that launchApps sends to the TV under that key. A null config, or a map without
        // that key, gives a null alias.
        String alias = config == null ? null : buildParams(SdkInfo.deviceId).get(config.getChannelId());
        client.connect(config, alias, allowSyncErrorMessages, callback);
    }

    /**
     * Launches the TV app through the wrapped controller, with the sync channel's parameters added
     * to the caller's.
     */
    public boolean launchApps(HashMap<String, String> params, boolean forceLaunch, DeviceConnector.ConnectionCallback callback) {
        // The built parameters go in first, and putAll then lays the caller's on top, so the
        // caller wins on a shared key. For example, built {k: a} with caller {k: b} launches with
        // k=b.
        HashMap<String, String> all = buildParams(SdkInfo.deviceId);
        if (params != null) {
            all.putAll(params);
        }
        // Goes straight to the wrapped controller's launchAndConnect2 and not through this
        // object's own override. An override of launchAndConnect2 in a subclass of this class
        // therefore does not run on this path.
        return deviceController.launchAndConnect2(all, forceLaunch, callback);
    }

    /**
     * Leaves the sync channel opened by connectSync.
     */
    public void resetState() {
        // With no sync client this does nothing. Otherwise it ends the client's connection
        // whatever state that connection is in.
        BaseSyncClient client = getChannel();
        if (client != null) {
            client.disconnect();
        }
    }

    public void reportEvent(String reason) {
        // When info is null, String.format prints "null" for the name, so the call still logs.
        Logger.i("DeviceClientExtension", String.format("Connection event %s for %s", reason, info != null ? info.friendlyName : null));
    }

    /**
     * The device metrics events are about.
     */
    public Device getConnectionInfo() {
        // This is the info taken from the wrapped controller in the constructor.
        return info;
    }

    // ------------------------------------------------------------------
    // Forwarded to the wrapped controller
    // ------------------------------------------------------------------

    @Override
    public void setState(DeviceType state) {
        // This layer's own state is set first, then the wrapped controller's, so both layers hold
        // the same value afterwards.
        super.setState(state);
        deviceController.setState(state);
    }

    @Override
    public BaseSyncClient getChannel() {
        // Every helper above uses this. In a stack of extensions, each layer asks the next, so all
        // of them get the client that the bottom controller returns.
        return deviceController.getChannel();
    }

    @Override
    public int getCheckLevel() {
        return deviceController.getCheckLevel();
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        deviceController.checkAppRunning(callback);
    }

    @Override
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
        deviceController.checkDeviceResponding(callback);
    }

    @Override
    public boolean isReady() {
        return deviceController.isReady();
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> cb) {
        deviceController.checkReady(cb);
    }

    @Override
    public boolean isSessionActive() {
        return deviceController.isSessionActive();
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> cb) {
        deviceController.checkSessionActive(cb);
    }

    @Override
    public boolean isConnectionReady() {
        return deviceController.isConnectionReady();
    }

    @Override
    public void checkConnectionReady(ICommandCallback<Boolean> cb) {
        deviceController.checkConnectionReady(cb);
    }

    @Override
    public void checkPairingState(ICommandCallback<Boolean> cb) {
        deviceController.checkPairingState(cb);
    }

    @Override
    public void checkDeviceState(ICommandCallback<Boolean> cb) {
        deviceController.checkDeviceState(cb);
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> appParams, boolean forceInstall, DeviceConnector.ConnectionCallback cb) {
        // The bare forward. DisconnectionExtension overrides this and calls super after dropping
        // an open sync connection.
        return deviceController.launchAndConnect2(appParams, forceInstall, cb);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> cb) {
        deviceController.stopApp(cb);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return deviceController.getSyncChannelConfig();
    }

    @Override
    public HashMap<String, String> buildParams(String deviceId) {
        // connectSync and launchApps both get their parameters here, so the alias and the launch
        // parameters come from one source.
        return deviceController.buildParams(deviceId);
    }

    @Override
    public String getStatusMethod() {
        return deviceController.getStatusMethod();
    }

    @Override
    public void disconnect(boolean shouldStopVideo, String disconnectReason) {
        // DisconnectionExtension calls this first and ends the sync client after it returns.
        deviceController.disconnect(shouldStopVideo, disconnectReason);
    }

    @Override
    public void startVideo(AppVideo event) {
        // Each overload is forwarded on its own, so a wrapped controller that treats the two
        // differently keeps doing so.
        deviceController.startVideo(event);
    }

    @Override
    public void startVideo(AppVideo event, long timeMilli) {
        // timeMilli is passed through unchanged. Any meaning of the start time is left to the
        // wrapped controller.
        deviceController.startVideo(event, timeMilli);
    }

    @Override
    public void stopVideo(AppVideo event, String message) {
        deviceController.stopVideo(event, message);
    }

    @Override
    public void playVideo(AppVideo event) {
        deviceController.playVideo(event);
    }

    @Override
    public void pauseVideo(AppVideo event) {
        deviceController.pauseVideo(event);
    }

    @Override
    public void seekVideo(AppVideo event, long durationMilli) {
        deviceController.seekVideo(event, durationMilli);
    }

    @Override
    public boolean isConnected() {
        return deviceController.isConnected();
    }

    @Override
    public boolean isReady2() {
        return deviceController.isReady2();
    }

    @Override
    public int getPinLength() {
        return deviceController.getPinLength();
    }

    @Override
    public boolean supportsCaptions() {
        return deviceController.supportsCaptions();
    }

    @Override
    public void setVideoTracks(AppVideo event, List<VideoTrackInfo> tracksInfo) {
        deviceController.setVideoTracks(event, tracksInfo);
    }

    @Override
    public VideoTrackStatus getVideoTrackStatus() {
        return deviceController.getVideoTrackStatus();
    }

    @Override
    public boolean isMuteSupported() {
        return deviceController.isMuteSupported();
    }

    @Override
    public void setVolume(float value) {
        deviceController.setVolume(value);
    }

    @Override
    public void setMuted(boolean muted) {
        deviceController.setMuted(muted);
    }

    @Override
    public float getVolumeLevel() {
        return deviceController.getVolumeLevel();
    }

    @Override
    public boolean isMuted() {
        return deviceController.isMuted();
    }

    @Override
    public int getMinVolume() {
        return deviceController.getMinVolume();
    }

    @Override
    public boolean isSeekSupported() {
        return deviceController.isSeekSupported();
    }

    @Override
    public void addListener(ProgressListener listener) {
        deviceController.addListener(listener);
    }

    @Override
    public void removeListener(ProgressListener listener) {
        deviceController.removeListener(listener);
    }

    /**
     * Status queries and app commands below go down unchanged. Their callbacks are invoked by the
     * wrapped controller, not by this layer.
     */
    @Override
    public void queryStatus(ICommandCallback<Boolean> cb) {
        deviceController.queryStatus(cb);
    }

    @Override
    public void queryStatusFor(String appId, ICommandCallback<Boolean> cb) {
        deviceController.queryStatusFor(appId, cb);
    }

    @Override
    public void closeApp(String appId, ICommandCallback<Boolean> cb) {
        deviceController.closeApp(appId, cb);
    }

    @Override
    public void sendKey(CommandRequest data, ICommandCallback<Boolean> cb) {
        deviceController.sendKey(data, cb);
    }

    @Override
    public void sendEvent(@NonNull String event, @NonNull JSONObject data) {
        // Both arguments are annotated @NonNull and passed on as they are. No check is made here.
        deviceController.sendEvent(event, data);
    }

    @Override
    public boolean isCustomDriver() {
        return deviceController.isCustomDriver();
    }

    @Override
    public String toString() {
        // Logs therefore show the wrapped controller's description and not the wrapper's.
        return deviceController.toString();
    }
}
