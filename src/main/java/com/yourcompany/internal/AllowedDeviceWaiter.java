package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Relies on {@link DeviceManager2} to receive any new devices
 * and if a new device appears with Allowed Device Autoselection Policy,
 * then allow the connection
 * When the timeout expires, we invoke a callback with null device
 */

public class AllowedDeviceWaiter {

    public static final String TAG = "e0";

    public DeviceSessionProvider listener;
    public Future<?> timeoutFuture;
    private boolean delivered;

    public AllowedDeviceWaiter(DeviceSessionProvider listener) {
        this.listener = listener;
    }

    /**
     * The timer must be scheduled before registering, because registerReceiver can deliver at
     * once. That delivery calls cancelTimeout, which would otherwise find no timer, and a later
     * timeout would deliver a second, null result.
     */
    public void startWaiting(Long timeoutInSeconds) {

        synchronized (this) {
            delivered = false;
        }
        // Initiate timer
        scheduleTimeout(timeoutInSeconds);
        registerReceiver();
    }

    public void stopWaiting() {
        cancelTimeout();
        unregisterReceiver();
    }

    /**
     * Schedule timeout for # provided after which we exit listening forever
     */
    public final void scheduleTimeout(Long timeoutInSeconds) {
        timeoutFuture = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                finishWaiting();
            }
        }, timeoutInSeconds, TimeUnit.SECONDS);

    }

    public final void cancelTimeout() {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
        }
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process
     * arrive.
     */
    public BroadcastReceiver deviceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
            onDeviceChange();
        }
    };

    public final void registerReceiver(){
        Context context = BelsarioContext.getInstance().getAppContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceChangeReceiver,
                new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        /*
         * Getting the device list from device manager to check there is already a device available
         * which satisfies the criteria, if yes then assign the default device.
         */
        onDeviceChange();
    }

    public final void unregisterReceiver(){
        Context context = BelsarioContext.getInstance().getAppContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceChangeReceiver);
    }

    public final void onDeviceChange(){
        Logger.d(TAG, "onDeviceChange Called");
        DeviceManager2 manager = DeviceManager2.getInstance();
        // check if devices available are in the cache
        if (manager.getSortedDevices().size() == 0) {
            return;
        }

        DeviceSelectionPolicy policy = listener.getSession();
        // For policy None, we finish waiting at the first device that is found
        if (policy.getPolicy() == DeviceSelectionPolicy.Policy.None) {
            Logger.v(TAG, "invoke finishWaiting as we got one allowed device when policy is set to None");
            finishWaiting();
            return;
        }

        // For the remaining policy, we try to autoselect for each event of device found
        policy.autoselect();

        // we did not find the device based on the policy specified, wait for the next device
        if (policy.getAutoselectedDevice() == null)
        {
            // Leaves the timer and receiver running, so a later broadcast or the timeout ends the
            // wait.
            Logger.v(TAG, "device not found based on the set policy, wait for the next device");
            return;
        }

        // we have a device based on the policy specified, finish waiting
        Logger.v(TAG, "invoke finishWaiting as the device found for the specified policy");
        deliverResult(policy.getAutoselectedDevice());
    }

    public final void finishWaiting() {
        deliverResult(null);
    }

    public final void deliverResult(final Device device) {
        synchronized (this) {
            if (delivered) {
                return;
            }
            delivered = true;
        }
        // Stops the timer and receiver first, so that neither of them starts another delivery
        // afterwards.
        stopWaiting();
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The device is handed over on the UI thread. A null device means the timeout
                // fired or the policy was None.
                if (listener != null) {
                    listener.setDevice(device);
                }
            }
        });
    }
}
