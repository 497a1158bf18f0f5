/*
 * A device controller whose answers come from a SyncConfig instead of a real device. The
 * constructor installs a sync client whose channel just defers to BaseChannel.send. It takes the
 * config from the last TestDevice service with a non-null identifier; setSession can replace it
 * later. Most checks post their answer to the UI thread through AsyncManager.runOnUIDelayed, with
 * both value and delay taken from the config; for example, checkAppInstalled answers
 * isAutoReconnect after getDebounceMs. A few checks answer true at once, and the playback methods
 * do nothing. Most query methods dereference session, so it must be set first.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Answers device queries from the attached SyncConfig after the delays it configures.
 */
public class SyncController extends BaseDeviceController implements AsyncCommandHost, AppStatusChecker, ConnectionActions {
    /**
     * Stays null when no TestDevice service supplies an identifier.
     */
    public SyncConfig session;

    public SyncController(Device device) {
        super(device);
        // getChannel builds a new BaseChannel on every call.
        this.channel = new BaseSyncClient() {
            @Override
            public BaseChannel getChannel() {
                return new BaseChannel("") {
                    @Override
                    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
                        super.send(message, callback);
                    }
                };
            }
        };
        for (SsdpInstance candidate : device.servicesByType.values()) {
            if (candidate instanceof TestDevice) {
                SyncConfig identifier = ((TestDevice) candidate).getIdentifier();
                if (identifier != null) {
                    session = identifier;
                }
            }
        }
    }
    /**
     * Returns its argument so the call can be used inline.
     */
    public SyncConfig setSession(SyncConfig session){
        this.session = session;
        return session;
    }
    public SyncConfig getSession(){
        return session;
    }


    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void queryStatus(final ICommandCallback<Boolean> callback) {
        // The delay is read when the call is made, but isEnabled is read when the runnable runs. A
        // setSession in between therefore changes the answer, not the timing.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(session.isEnabled());
            }
        }, session.getInitialDelayMs());
    }

    @Override
    public void queryStatusFor(String pin, final ICommandCallback<Boolean> callback) {
        // Only the fixed test pins are accepted
        final boolean readyFlag = "123".equals(pin) || "12345678".equals(pin);
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(readyFlag);
            }
        }, session.getTimeoutMs());
    }

    @Override
    public void checkReady(ICommandCallback<Boolean> callback) {
        // With isVerbose set, the check fails with GENERIC_ERROR after the debounce delay;
        // otherwise it succeeds with isUseCache after the same delay.
        if(session.isVerbose()){
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Failed to fetch AppStatus"));
                }
            }, session.getDebounceMs());
        }else {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(session.isUseCache());
                }
            }, session.getDebounceMs());
        }
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(session.isAutoReconnect());
            }
        }, session.getDebounceMs());
    }

    @Override
    public boolean isSessionActive() {
        // Only with keep-alive does the session decide. Otherwise the answer comes from BaseDeviceController.
        if(session.isKeepAlive()){
            return session.isBatchEnabled();
        }
        return super.isSessionActive();
    }

    @Override
    public void checkSessionActive(ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(session.isSendEvents());
            }
        }, session.getFlushIntervalMs());
    }

    @Override
    public void checkConnectionReady(ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(session.isPauseOnBackground());
            }
        }, session.getRetryDelayMs());
    }

    @Override
    public boolean isConnectionReady() {
        // Answered synchronously from isLogEnabled, unlike checkConnectionReady, which answers
        // isPauseOnBackground after a delay.
        return session.isLogEnabled();
    }

    @Override
    public void checkPairingState(ICommandCallback<Boolean> callback) {
        // Answers true immediately without reading session.
        callback.onSuccess(true);
    }

    @Override
    public void checkDeviceState(final ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(session.isResumeOnForeground());
            }
        }, session.getConnectTimeoutMs());
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> data, boolean forceLaunch, final DeviceConnector.ConnectionCallback callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // On the fallback path, onResponse is sent first and onConnectionSuccess follows
                // one more heartbeat later. With a 500 ms heartbeat, success arrives about 1000 ms
                // after the call.
                if(session.isFallbackEnabled()){
                    callback.onResponse(1, "launched", 2);
                    notifyConnectionSuccess(callback);
                }else {
                    callback.onConnectionFailure(BelsarioError.newError(""));
                }
            }
        }, session.getHeartbeatMs());
        // Returns true at once, whatever the delayed outcome turns out to be.
        return true;
    }

    public final void notifyConnectionSuccess(final DeviceConnector.ConnectionCallback callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionSuccess();
            }
        }, session.getHeartbeatMs());
    }

    @Override
    public String getStatusMethod() {
        return super.getStatusMethod();
    }

    @Override
    public void startVideo(AppVideo app, long time) {

    }

    @Override
    public void stopVideo(AppVideo app, String message) {

    }

    @Override
    public void playVideo(AppVideo app) {

    }

    @Override
    public void pauseVideo(AppVideo app) {

    }

    @Override
    public void seekVideo(AppVideo app, long duration) {

    }

    @Override
    public boolean isConnected() {
        // Always reports not connected, whatever the session says.
        return false;
    }
}
