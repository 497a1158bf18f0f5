/*
 * Keeps a list of devices on which the app can be installed and reports each change to a playlist
 * callback. loadPlaylist stores the callback, seeds the list with the current item and runs the
 * first scan. Later scans run on each device-cache-changed broadcast. A scan drops listed devices
 * no longer in DeviceManager2's sorted list, then queries only newly seen devices. Their results
 * enter the list through addAppInstallableDevice. Picking a device in showItem pins it in the
 * workflow's device selection and finishes with an AutoSelectStep.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallDeviceManager extends DeviceSessionTask {

    /**
     * Set only by loadPlaylist. While it is null, updateAppInstallableDevices returns at once, so
     * no scan runs before a playlist is loaded.
     */
    @VisibleForTesting
    public PlaylistContract.PlaylistCallback appInstallableDevicesCallback;
    /**
     * Shared by the scan, the status callbacks and loadPlaylist. It is final, so the callback is
     * always handed this same list object.
     */
    public final List<Device> appInstallableDevices = new ArrayList<>();

    public AppInstallDeviceManager(StateNode parent) {
        super(parent);
    }

    // Tag accessors used by the anonymous callbacks
    public static String logTagForReceiver(AppInstallDeviceManager manager) {
        return manager.tag;
    }

    public static String logTagForSuccess(AppInstallDeviceManager manager) {
        return manager.tag;
    }

    public static String logTagForUnpaired(AppInstallDeviceManager manager) {
        return manager.tag;
    }

    public static String logTagForFailure(AppInstallDeviceManager manager) {
        return manager.tag;
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        // Each device cache change re-runs the scan, so vanished devices are pruned and new ones
        // are queried.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTagForReceiver(AppInstallDeviceManager.this), "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                updateAppInstallableDevices();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    @VisibleForTesting
    public void refreshReceivers() {
        registerReceivers();
    }

    // Only devices from the allowed device list are considered as app installable
    @VisibleForTesting
    public void updateAppInstallableDevices() {
        if (appInstallableDevicesCallback == null) {
            Logger.w(tag, "AppInstallableDevicesCallback must not be null");
            return;
        }
        // Copied into a new list so the removeAll below edits this local list and not the one
        // DeviceManager2 returned.
        ArrayList<Device> allowedDevices = new ArrayList<>(DeviceManager2.getInstance().getSortedDevices());
        Logger.v(tag, "allowedDevices after the device list is changed");
        for (Device device : allowedDevices) {
            Logger.v(tag, device.friendlyName);
        }
        // retainAll returns true only when something was removed. For example, list {A,B} with
        // allowed {B,C} drops A and the callback receives {B}. If nothing is removed, no callback
        // fires here.
        if (appInstallableDevices.retainAll(allowedDevices)) {
            if (appInstallableDevicesCallback != null) {
                appInstallableDevicesCallback.onPlaylistLoaded(appInstallableDevices);
            }
        }
        // Only ask for unique devices
        allowedDevices.removeAll(appInstallableDevices);
        Logger.v(tag, "allowedDevices after removing the existing app installable devices");
        for (Device device : allowedDevices) {
            Logger.v(tag, device.friendlyName);
        }
        if (!allowedDevices.isEmpty()) {
            fetchAppInstallStatus(allowedDevices);
        }
    }

    @VisibleForTesting
    public void fetchAppInstallStatus(ArrayList<Device> allowedDevices) {
        for (final Device device : allowedDevices) {
            // The null check on controller keeps isReady from throwing for a device without one.
            boolean isReady = device.controller != null && device.controller.isReady();
            // The card config is looked up by the device type's key, and its "enable" flag falls
            // back to FALSE through getValueOrDefault. It is read for every device, even those the
            // next test skips.
            boolean isCardEnabled = JSONReadHelper.readBoolean(SettingsFacade.getInstance().getCardConfig(device.getDeviceType().key), "enable").getValueOrDefault(Boolean.FALSE);
            // App install status is only fetched for known, ready devices whose session is active or whose card is enabled
            if (device.getDeviceType() != ScreenType2.UNKNOWN && isReady && device.controller != null && (device.controller.isSessionActive() || isCardEnabled)) {
                // The result comes back in the callback below. A device reporting no install is
                // added through addAppInstallableDevice; one reporting the app installed is left
                // out.
                device.controller.checkReady(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isAppInstalled) {
                        Logger.v(logTagForSuccess(AppInstallDeviceManager.this), "App status is fetched successfully for device = " + device.friendlyName + ", isAppInstalled = " + isAppInstalled);
                        if (!isAppInstalled) {
                            addAppInstallableDevice(device);
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        // If Skip feature is allowed then add the failed device anyway
                        if (SettingsFacade.getInstance().isSkipAllowed() && device.controller.isReady2()) {
                            Logger.d(logTagForUnpaired(AppInstallDeviceManager.this), "UNPAIRED DEVICE FOUND " + device.getDeviceType() + " Adding to the SmartInstallCard Device = " + device.friendlyName);
                            addAppInstallableDevice(device);
                        } else {
                            Logger.e(logTagForFailure(AppInstallDeviceManager.this), "Failure obtaining app install status from device = " + device.getDeviceType()
                                    + ", name = " + device.friendlyName
                                    + ", error = " + (error != null ? error.getLocalizedMessage() : "Unknown error")
                                    + ")");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showItem(Device selectedDevice) {
        super.showItem(selectedDevice);
        // Assigned after super.showItem, so whatever that call set here is overridden before
        // onFinish runs.
        endSessionOnFinish = false;
        if (card != null) {
            UiConfigManager.getUiStackManager().markForDismissal(card);
        }
        // Selection is reset first so earlier policy or device choices don't carry over. It is
        // then pinned to the chosen device instance before AutoSelectStep runs.
        UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().reset().setPolicy(DeviceSelectionPolicy.Policy.SpecificDeviceInstance, false);
        UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().setSpecificDevice(selectedDevice);
        onFinish(new AutoSelectStep(this));
    }

    @Override
    public void loadPlaylist(PlaylistContract.PlaylistCallback callback) {
        super.loadPlaylist(callback);
        if (callback != null) {
            this.appInstallableDevicesCallback = callback;
            // The current item is listed before any scan result arrives, so the first callback can
            // already show it.
            if (getCurrentItem() != null) {
                appInstallableDevices.add(getCurrentItem());
            }
            this.appInstallableDevicesCallback.onPlaylistLoaded(appInstallableDevices);
            // Runs only after the callback is stored, because the scan returns at once while
            // appInstallableDevicesCallback is null.
            updateAppInstallableDevices();
        }
    }

    @VisibleForTesting
    public List<Device> getAppInstallableDevices() {
        return appInstallableDevices;
    }

    public final void addAppInstallableDevice(final Device device) {
        // The check, the add and the callback all happen in the task posted to
        // AsyncManager.runOnUI. The contains test keeps a device reported more than once from
        // being listed twice.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (!appInstallableDevices.contains(device)) {
                    appInstallableDevices.add(device);
                    if (appInstallableDevicesCallback != null) {
                        appInstallableDevicesCallback.onPlaylistLoaded(appInstallableDevices);
                    }
                }
            }
        });
    }
}
