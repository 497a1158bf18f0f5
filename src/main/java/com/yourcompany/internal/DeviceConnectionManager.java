/*
 * Keeps the single current device (phone or screen) and its connection state, and announces each
 * accepted change with a local broadcast. changeState is the central transition routine. It
 * rejects stale or out-of-order transitions, updates the device and flags, refreshes the video
 * session, and falls back to the phone after a screen connection is lost. launchAndConnect starts
 * a screen connection through the device controller. The controller's callbacks feed back into
 * changeState only while that device is still the current one. A receiver registered in the
 * constructor tears the connection down when the device cache empties.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceConnectionManager {

    public final String tag = getClass().getSimpleName();

    /**
     * Set from keepAppViewLive when a launch starts; cleared by each connection callback and by
     * disconnectFromScreen.
     */
    public boolean connecting = false;
    public Device pendingDevice;
    public Device connectedDevice;
    public ConnectionState state;
    public boolean progressReceived = false;
    /**
     * Set once a screen connection is reached. It enables the phone fallback in changeState after
     * that screen is lost.
     */
    public boolean pendingReconnect = false;
    /** Held while a reconnection to the last used screen runs; public entry points wait it out. */
    public boolean lock = false;

    /**
     * Each connecting state carries the SCREEN_SELECTED bit 0x80000, which isConnecting tests.
     * SCREEN_CONNECTED (0x40000) lacks it, so a finished connection no longer counts as
     * connecting.
     */
    public enum ConnectionState {
        // no screen connection
        NONE(0),  DISCONNECTED(0x10000), PHONE_CONNECTED(0x20000),

        // screen connectivity
        SCREEN_CONNECTED(0x40000), SCREEN_SELECTED(0x80000),

        // screen connecting
        SCREEN_POWER_ON_STARTED(0x80001), SCREEN_PAIRING_STARTED(0x80002),
        SCREEN_INSTALL_STARTED(0x80004), SCREEN_CONNECTION_STARTED(0x80008),
        SCREEN_APP_LAUNCH_STARTED(0x80010);

        public static final int SCREEN_SELECTED_VALUE = 0x80000;

        public int value;

        ConnectionState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public DeviceConnectionManager() {
        pendingDevice = null;
        connectedDevice = null;
        state = ConnectionState.DISCONNECTED;
        // The receiver reacts only to the device-cache-changed action and hands the intent to
        // onDeviceCacheChanged.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onDeviceCacheChanged(intent);
                    }
                }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
        );
    }

    public void onDeviceCacheChanged(Intent intent) {
        DeviceManager2 deviceCache = DeviceManager2.getInstance();
        // Only an empty cache triggers cleanup; a cache that still lists devices leaves the
        // connection alone. A connected device is first disconnected from the screen, and then the
        // state is forced to DISCONNECTED.
        if (deviceCache.getSortedDevices().isEmpty()) {
            Logger.d(tag, "Got device cache update with 0 devices -- cleaning up");
            if (connectedDevice != null) {
                disconnectFromScreen(false, "WIFI_CHANGED");
            }
            changeState(ConnectionState.DISCONNECTED, null);
        }
    }

    /**
     * Returns false only when one of the two guards below rejects the transition. A call that
     * changes nothing still returns true.
     */
    public boolean changeState(ConnectionState newState, Device device) {
        // Example: SCREEN_POWER_ON_STARTED is 0x80001, and 0x80001 & 0x80000 is non-zero, so it
        // counts as a connecting state. It is refused while DISCONNECTED or PHONE_CONNECTED. A
        // screen must therefore reach SCREEN_SELECTED (which is exempt) before progress states are
        // accepted.
        if ((newState.getValue() & ConnectionState.SCREEN_SELECTED_VALUE) != 0 && newState != ConnectionState.SCREEN_SELECTED) {
            // screen connecting state
            if (state == ConnectionState.DISCONNECTED || state == ConnectionState.PHONE_CONNECTED) {
                Logger.w(tag, "Got connecting state when disconnected (IGNORED)");
                return false;
            }
        }

        // Stops a late DISCONNECTED naming some other device from tearing down the phone
        // connection that is now current.
        if ((device != null && connectedDevice != null) && (!device.equals(connectedDevice))) {
            if (state == ConnectionState.PHONE_CONNECTED && newState == ConnectionState.DISCONNECTED) {
                Logger.w(tag, "Got disconnected from device1 when connected to device2 (IGNORED)");
                return false;
            }
        }

        // The device is compared by reference here. Re-sending the same state for the same device
        // object does nothing: no broadcast and no session refresh.
        if (state != newState || connectedDevice != device) {

            Logger.d(tag, String.format("Changing state (for device) from %s (%s) => %s (%s)",
                    state.name(), connectedDevice != null ? connectedDevice.friendlyName : "NULL",
                    newState.name(), device != null ? device.friendlyName : "NULL"));

            ConnectionState prevState = state;
            // DISCONNECTED always clears the device, whatever device the caller passed.
            if (newState == ConnectionState.DISCONNECTED) {
                connectedDevice = null;
            } else {
                connectedDevice = device;
            }
            state = newState;
            // The reconnection lock is released as soon as the new state is outside the connecting
            // range.
            if (!isConnecting()) lock = false;
            // progressReceived survives only into SCREEN_CONNECTED; any other new state clears it.
            if (newState != ConnectionState.SCREEN_CONNECTED) {
                progressReceived = false;
            }


            // refresh video session info
            VideoSessionManager.getInstance().onDeviceStateChanged();

            // dump object state to console
            Logger.d(tag, describeCurrentDevice());

            // The broadcast is posted to the UI thread, so receivers see it after the fields above
            // are already updated.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext())
                            .sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
                }
            });

            // Reaching SCREEN_CONNECTED arms the fallback below. That fallback calls changeState
            // recursively, so a DISCONNECTED request coming from SCREEN_CONNECTED ends in
            // PHONE_CONNECTED with the phone device.
            if (state == ConnectionState.SCREEN_CONNECTED) {
                pendingReconnect = true;
            }

            // after losing a screen connection, fall back to the phone
            if (state == ConnectionState.DISCONNECTED && prevState == ConnectionState.SCREEN_CONNECTED && pendingReconnect) {
                // re-establish phone connection
                changeState(ConnectionState.PHONE_CONNECTED, Device.getPhoneDevice());
                // reset play count
                SmartPlayChecker playChecker = new SmartPlayChecker();
                // A new SmartPlayChecker is built only to reset the play count after the fall back
                // to the phone.
                playChecker.resetPlayCount();
            }
        }

        return true;
    }


    /**
     * Sets the state alone. Unlike changeState, it runs no guards and does not touch the device,
     * the lock, progressReceived, the video session or the broadcast.
     */
    public void updateState(ConnectionState newState) {
        Logger.d(tag, String.format("Changing state for device (%s) from %s => %s",
                connectedDevice != null ? connectedDevice.friendlyName : "NULL",
                state.name(), newState.name()));
        state = newState;
    }

    @SuppressWarnings("unused")
    public ConnectionState getState() {
        return state;
    }

    /**
     * True for SCREEN_SELECTED and the five *_STARTED states. False for NONE, DISCONNECTED,
     * PHONE_CONNECTED and SCREEN_CONNECTED, whose values have no 0x80000 bit.
     */
    public boolean isConnecting() {
        return (state.getValue() & ConnectionState.SCREEN_SELECTED_VALUE ) != 0;
    }

    public boolean isActive() {
        return isConnecting() || state == ConnectionState.SCREEN_CONNECTED;
    }

    /**
     * While a screen is still being selected or connected, this returns null even though
     * connectedDevice is already set. getCurrentDevice returns the field in every state.
     */
    public Device getConnectedDevice() {
        if (state == ConnectionState.SCREEN_CONNECTED || state == ConnectionState.PHONE_CONNECTED) {
            return connectedDevice;
        } else {
            return null;
        }
    }

    public Device getScreenDevice() {
        if (state == ConnectionState.SCREEN_CONNECTED) {
            return connectedDevice;
        } else {
            return null;
        }
    }

    public boolean isPhoneConnected() {
        return state == ConnectionState.PHONE_CONNECTED;
    }

    public void setPendingDevice(Device device) {
        pendingDevice = device;
    }

    public Device getPendingDevice() {
        return pendingDevice;
    }

    public void clearPendingDevice() {
        pendingDevice = null;
    }

    /**
     * The device is compared by reference here, while launchAndConnect uses equals. Dropping the
     * old device goes through DISCONNECTED, which after a screen connection may first fall back to
     * the phone.
     */
    public void selectDevice(Device device) {
        pendingDevice = null;

        // selecting another device drops the current one first
        if (connectedDevice != null && device != connectedDevice) {
            disconnect();
        }

        // The phone is recognised by identity with Device.getPhoneDevice(); any other device only
        // becomes SCREEN_SELECTED.
        if (device == Device.getPhoneDevice()) {
            changeState(ConnectionState.PHONE_CONNECTED, device);
        } else {
            changeState(ConnectionState.SCREEN_SELECTED, device);
        }
    }

    public Device getCurrentDevice() {
        return connectedDevice;
    }

    public void disconnect() {
        disconnectAndClear(true);
    }

    public void disconnectAndClear(boolean forceDisconnect) {
        pendingDevice = null;
        // The device is captured first because disconnectFromScreen clears connectedDevice. After
        // a screen connection, that call already ends in PHONE_CONNECTED through the fallback. The
        // DISCONNECTED below then names the old screen, so when the phone device differs from it,
        // changeState's second guard ignores the call and the phone connection stays.
        Device disconnectingDevice = connectedDevice;
        if (connectedDevice != null) {
            disconnectFromScreen(forceDisconnect, "USER_INVOKED_DISCONNECT");
        }
        changeState(ConnectionState.DISCONNECTED, disconnectingDevice);
    }

    public void launchAndConnect(final Device device) {
        this.launchAndConnect(device, false);
    }

    /**
     * changeState refuses SCREEN_APP_LAUNCH_STARTED while DISCONNECTED or PHONE_CONNECTED. In that
     * case connectedDevice is not set to this device, and the callbacks below ignore every result.
     * The device is normally selected first.
     */
    public void launchAndConnect(final Device device, final boolean keepAppViewLive) {

        // Disconnect first if the device does not match
        if (!keepAppViewLive && connectedDevice != null && !device.equals(connectedDevice)) {
            disconnect();
        }

        // Ignore if we are trying to do a duplicate operation on the same device
        if ((connectedDevice != null && device.equals(connectedDevice)) &&
                (state == ConnectionState.SCREEN_APP_LAUNCH_STARTED ||
                        state == ConnectionState.SCREEN_CONNECTION_STARTED)) {
            // A repeat call for the same device while its launch or connection is under way
            // returns here, before any state change or controller call.
            Logger.w(tag, "Duplicate launchAndConnect detected. Ignoring ...");
            return;
        }

        // Mark that we are in middle of launchAndConnect call
        changeState(ConnectionState.SCREEN_APP_LAUNCH_STARTED, device);

        // connecting mirrors keepAppViewLive, which is also passed to the controller as its second
        // argument. No launch data is passed.
        if (device != null && device.controller != null) {
            if (keepAppViewLive) {
                connecting = true;
            } else {
                connecting = false;
            }

            // progress updates move the state to SCREEN_CONNECTION_STARTED
            device.controller.launchAndConnect2(null, keepAppViewLive,
                    new DeviceConnector.ConnectionCallback() {
                        @Override
                        public void onResponse(int numRetries, String details, int status) {
                            Logger.d(tag, "In connection progressUpdate " + device.friendlyName);
                            // Only if the device has not changed
                            if (device.equals(connectedDevice)) {
                                if (keepAppViewLive) {
                                    progressReceived = true;
                                }
                                changeState(ConnectionState.SCREEN_CONNECTION_STARTED, connectedDevice);
                            } else {
                                Logger.d(tag, "Ignored connection progress update callback");
                            }
                        }

                        @Override
                        public void onConnectionSuccess() {
                            Logger.d(tag, "In connectionSuccess " + device.friendlyName);
                            // connecting is cleared even when the callback itself is ignored.
                            connecting = false;

                            if (device.equals(connectedDevice)) {
                                changeState(ConnectionState.SCREEN_CONNECTED, device);
                            } else {
                                Logger.d(tag, "Ignored connection success callback");
                            }
                        }

                        @Override
                        public void onConnectionFailure(BelsarioError error) {
                            Logger.d(tag, "In connectionFailure " + device.friendlyName);

                            connecting = false;
                            if (device.equals(connectedDevice)) {
                                // The device is passed as null, so changeState's second guard
                                // cannot reject this transition.
                                changeState(ConnectionState.DISCONNECTED, null);
                            } else {
                                Logger.d(tag, "Ignored connection failure callback");
                            }
                        }

                        @Override
                        public void onDisconnection(BelsarioError error) {
                            Logger.d(tag, "In disconnection " + device.friendlyName);

                            connecting = false;
                            if (device.equals(connectedDevice)) { // validate it is for current device
                                // Coming from SCREEN_CONNECTED, this DISCONNECTED triggers the
                                // phone fallback in changeState.
                                changeState(ConnectionState.DISCONNECTED, null);
                            } else {
                                Logger.d(tag, "Ignored disconnection callback");
                            }
                        }
                    });
        } else {
            Logger.w(tag, "Trying to launch and connect with an invalid device!");
        }
    }

    public boolean isProgressReceived() {
        return progressReceived;
    }

    /**
     * Unless a screen is connected, this only clears connecting. The state changes before the
     * controller is told to disconnect, and the device is kept in a local because changeState
     * clears connectedDevice.
     */
    public void disconnectFromScreen(final boolean forceDisconnect, String reason) {
        connecting = false;
        if (state == ConnectionState.SCREEN_CONNECTED) {
            Logger.v(tag, String.format("Disconnecting from current device %s", connectedDevice));
            Device deviceToDisconnect = connectedDevice;
            changeState(ConnectionState.DISCONNECTED, deviceToDisconnect);
            if (deviceToDisconnect.controller != null) {
                deviceToDisconnect.controller.disconnect(forceDisconnect, reason);
            }
        }
    }

    /**
     * Text block that changeState logs after each accepted change.
     */
    public final String describeCurrentDevice() {
        return "\n" + "-------------------------------" + "\n"
            + "Current Device Model" + "\n"
            + "Device Instance = " + (connectedDevice != null ? connectedDevice.friendlyName : "NULL") + "\n"
            + "Device State = " + state + "\n"
            + "-------------------------------" + "\n";
    }
}
