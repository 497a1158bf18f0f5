/*
 * Tracks one launch-and-connect attempt and passes its outcome to the listener stored by
 * launchAndConnect2, at most once per outcome. launchAndConnect2 resets the flags and stores the
 * listener, so it must run before any notify or handle method. Until then the listener is null,
 * and every outcome is logged as a duplicate and dropped. Success and failure share successCalled,
 * so whichever comes first wins. The two disconnection paths share disconnectCalled.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppConnectionExtension extends DeviceClientExtension {
    public static final String TAG = "AppConnectionExtension";

    public DeviceConnector.ConnectionCallback listener;
    public boolean stopRequested;
    public boolean connected;
    public boolean notifyProgress;
    public boolean successCalled;
    public boolean disconnectCalled;
    public boolean stopping;

    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    public AppConnectionExtension(BaseDeviceController appInfo) {
        super(appInfo);
    }

    @Override
    public boolean launchAndConnect2(final HashMap<String, String> data, boolean notifyProgress, DeviceConnector.ConnectionCallback listener) {
        stopRequested = false;
        connected = false;
        this.notifyProgress = notifyProgress;
        successCalled = false;
        disconnectCalled = false;
        this.listener = listener;
        return true;
    }

    @Override
    public void disconnect(boolean fromBroadcaster, String reason) {
        Logger.d(TAG, "Before stop video");
        // The superclass disconnect runs before local state is reset and before the reason is
        // reported.
        super.disconnect(fromBroadcaster, reason);
        Logger.d(TAG, "After stop video");
        resetState();
        reportEvent(reason);
    }

    public void markStopRequested() {
        stopRequested = true;
    }

    public void markConnected() {
        connected = true;
    }

    public void notifyConnectionSuccess() {
        BaseSyncClient client = getChannel();
        String desc = client != null ? client.getTag() : "";
        Logger.d(TAG, "*** ON SUCCESS callback " + desc);
        if (listener != null && !successCalled) {
            Logger.d(TAG, "*** EXECUTING SUCCESS callback " + desc);
            successCalled = true;
            listener.onConnectionSuccess();
        } else {
            Logger.w(TAG, "DUPLICATE SUCCESS callback ignored! " + desc);
        }
    }

    public void handleDisconnection(BelsarioError error) {
        if (listener != null && !disconnectCalled) {
            disconnectCalled = true;
            // State is reset before the listener hears of the disconnection. The screen path below
            // reports an event instead of resetting.
            resetState();
            listener.onDisconnection(error);
        } else {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    public void handleScreenDisconnect(BelsarioError error) {
        if (listener != null && !disconnectCalled) {
            disconnectCalled = true;
            reportEvent("SCREEN_APP_DISCONNECTED");
            listener.onDisconnection(error);
        } else {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }


    /**
     * The given error is not passed on. Like handleConnectionFailure, this reports the generic
     * error built in notifyConnectionFailure.
     */
    public void handleConnectionError(BelsarioError error) {
        notifyConnectionFailure();
    }

    public void handleConnectionFailure(BelsarioError error) {
        notifyConnectionFailure();
    }

    public void notifyConnectionFailure() {
        // Uses successCalled rather than a flag of its own. After a failure, a later
        // notifyConnectionSuccess is dropped as a duplicate, and after a success this failure is
        // dropped.
        if (listener != null && !successCalled) {
            successCalled = true;
            listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "LaunchAndConnect connection failure!"));
            reportEvent("SCREEN_APP_CONNECTION_FAILURE");
        } else {
            Logger.w(TAG, "DUPLICATE FAILURE callback ignored!");
        }
    }

}
