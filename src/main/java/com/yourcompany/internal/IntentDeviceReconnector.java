/*
 * Adds automatic reconnection to the last used screen device on top of DeviceConnectionManager,
 * active only while SettingsFacade reports accessibility mode. An accepted change to
 * SCREEN_CONNECTED saves the device in LastUsedDeviceManager. A disconnect with reason
 * "USER_INVOKED_DISCONNECT" forgets the saved device. A device-cache broadcast looks up the device
 * whose id is in its extras and passes it to tryReconnect. tryReconnect starts a connection only
 * when the device is powered on, no screen device is current, the state is DISCONNECTED or
 * PHONE_CONNECTED, and the entry-point UI is not started, paused or stopped.
 */
package com.yourcompany.internal;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import tv.belsario.utils.Logger;

public class IntentDeviceReconnector extends DeviceConnectionManager {
    public LastUsedDeviceManager reconnectManager = new LastUsedDeviceManager();

    @Override
    public boolean changeState(ConnectionState connectionState, Device device) {
        // The parent decides whether the transition is accepted, and a rejected one leaves the
        // saved device untouched.
        if (!super.changeState(connectionState, device)) {
            return false;
        }
        if (!isReconnectEnabled()) {
            return true;
        }
        if (connectionState == ConnectionState.SCREEN_CONNECTED) {
            this.reconnectManager.saveDevice(device);
        }
        return true;
    }

    @Override
    public void disconnectFromScreen(boolean z, String str) {
        super.disconnectFromScreen(z, str);
        if (!isReconnectEnabled()) {
            return;
        }
        // The reason is compared ignoring case. Any other reason, such as a dropped connection,
        // keeps the saved device so it can be reconnected later.
        if ("USER_INVOKED_DISCONNECT".equalsIgnoreCase(str)) {
            this.reconnectManager.removeDevice();
        }
    }

    @Override
    public void onDeviceCacheChanged(Intent intent) {
        super.onDeviceCacheChanged(intent);
        Device findDeviceFromIntent = findDeviceFromIntent(intent);
        String str = this.tag;
        String str2 = "Received DEVICECACHE update: %s";
        Object[] objArr = new Object[1];
        objArr[0] = findDeviceFromIntent != null ? findDeviceFromIntent.friendlyName : "null";
        Logger.v(str, String.format(str2, objArr));
        if (findDeviceFromIntent != null) {
            tryReconnect(findDeviceFromIntent);
        }
    }

    public final Device findDeviceFromIntent(Intent intent) {
        // A missing intent or missing extras count as an empty bundle, and an absent id key leaves
        // the searched id empty.
        Bundle bundle = (intent == null || intent.getExtras() == null) ? new Bundle() : intent.getExtras();
        String string = bundle.containsKey("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") ? bundle.getString("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") : "";
        Device device = null;
        List<Device> sortedDevices = DeviceManager2.getInstance().getSortedDevices();
        if (sortedDevices == null || sortedDevices.isEmpty()) {
            return null;
        }
        // The whole list is scanned, so if ids repeat, the last matching device wins.
        for (Device next : DeviceManager2.getInstance().getSortedDevices()) {
            if (next.deviceId.equals(string)) {
                device = next;
            }
        }
        return device;
    }

    public final void tryReconnect(Device device) {
        if (!isReconnectEnabled()) {
            return;
        }
        if (!device.isPoweredOn()) {
            return;
        }
        // Reconnection only replaces "nothing" or the phone itself: an existing screen device or
        // any other connection state skips it.
        if ((getCurrentDevice() == null || Device.getPhoneDevice().equals(getCurrentDevice())) && (getState() == ConnectionState.DISCONNECTED || getState() == ConnectionState.PHONE_CONNECTED)) {
            UiWorkflowManager workflowManager = UiConfigManager.getWorkflowManager();
            CastUiController entryPointManager = workflowManager != null ? workflowManager.getEntryPointManager() : null;
            if (entryPointManager == null || !entryPointManager.isStateStartedOrPausedOrStopped()) {
                if (this.reconnectManager.isLastUsedDevice(device)) {
                    Logger.i(this.tag, String.format("RECONNECTING with device %s", device.friendlyName));
                    // The saved device is cleared before connecting, and changeState saves it
                    // again once the state reaches SCREEN_CONNECTED.
                    this.reconnectManager.removeDevice();
                    selectDevice(device);
                    lock = true;
                    launchAndConnect(device, true);
                    return;
                }
                Logger.v(this.tag, String.format("Not last used device %s", device.friendlyName));
                return;
            }
            Logger.i(this.tag, "SKIPPING RECONNECTION check: entryPointManager is in Started or Paused or Stopped state");
            return;
        }
        Logger.i(this.tag, String.format("SKIPPING RECONNECTION check: not in right state - %s", device.friendlyName));
    }

    /**
     * Reconnection is tied to the accessibility-mode setting; when it is off, changeState,
     * disconnectFromScreen and tryReconnect skip all reconnect bookkeeping.
     */
    public final boolean isReconnectEnabled() {
        return SettingsFacade.getInstance().isAccessibilityMode();
    }
}
