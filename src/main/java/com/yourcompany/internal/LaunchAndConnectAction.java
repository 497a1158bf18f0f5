/*
 * A workflow state that starts a launch-and-connect on the current device and then waits for the
 * selected-device state broadcast. Each broadcast checks the connection state: SCREEN_CONNECTED
 * finishes the state and DISCONNECTED fails it. Any other state leaves it waiting for the next
 * broadcast.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.utils.Logger;

public class LaunchAndConnectAction extends BaseState {

    public LaunchAndConnectAction(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode parent) {
        if (!super.start(parent)) {
            // When the base state refuses to start, no launch is attempted and false is passed
            // back.
            return false;
        }
        Logger.d(tag, "Calling Launch and connect");
        // The device is taken from ServiceLocator at start time. The same locator's state is read
        // later to judge the outcome.
        Device device = ServiceLocator.getInstance().getCurrentDevice();
        ServiceLocator.getInstance().launchAndConnect(device);
        return true;
    }

    @Override
    public void registerReceivers() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    public final void onSelectedDeviceStateChanged() {
        DeviceConnectionManager deviceConnectionManager = ServiceLocator.getInstance();
        if (deviceConnectionManager.getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            Logger.d(tag, "App launch success");
            onFinish();
        } else if (deviceConnectionManager.getState() == DeviceConnectionManager.ConnectionState.DISCONNECTED) {
            Logger.d(tag, "App connection failed or disconnected");
            onFailure();
        }
    }
}
