package com.yourcompany.internal;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Logger;

/**
 * Single worker that drains DeviceRegistry update requests and applies them to DeviceManager2;
 * restart replaces the running instance.
 */
public class UpdateDispatchThread extends Thread {

    public static final String TAG = "ib";

    public static UpdateDispatchThread instance;

    public static boolean stopRequested = false;

    public final Map<String, Long> lastUpdateTimes = new HashMap<>();

    /**
     * The old worker is flagged and interrupted before the flag is cleared for the new one,
     * because stopRequested is static and shared by every instance. It is also waited for: an
     * interrupt that comes as a request arrives lets the old worker take that request (the INIT
     * that init() posts next) and apply it to the cache it started with.
     */
    public static void restart() {
        if (instance != null) {
            instance.requestStop();
            instance.interrupt();
            try {
                instance.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = null;
        }

        stopRequested = false;
        instance = new UpdateDispatchThread();
        instance.start();
    }

    public static boolean isRunning() {
        return (instance != null) && (instance.getState() != Thread.State.TERMINATED);
    }

    @Override
    public void run() {
        DeviceManager2 deviceCache = DeviceManager2.getInstance();

        // Loops until stopRequested is set or restart replaced this worker; a null poll result is simply retried.
        while (!stopRequested && instance == this) {
            DeviceRegistry.UpdateRequest updateRequest = DeviceRegistry.pollRequest();

            if (updateRequest != null) {
                switch (updateRequest.type) {
                    case UPDATE_SERVICE:
                        // true means apply: the request is not older than the last one recorded
                        // for this service.
                        if (shouldSkipUpdate(updateRequest)) {
                            deviceCache.updateService(updateRequest.deviceInfo, false);
                        }
                        break;
                    case PUSH_EARLY_DETECTED_DEVICES:
                        deviceCache.pushFoundDevicesToAllowed();
                        break;
                    case INIT:
                        // Clearing the timestamps lets the first update after a reset always be
                        // applied.
                        lastUpdateTimes.clear();
                        deviceCache.initialize();
                        break;
                    case UNINIT:
                        lastUpdateTimes.clear();
                        deviceCache.reset();
                        break;
                    case STORE_SERVICES:
                        deviceCache.storeServices();
                        break;
                    default:
                        Logger.w(TAG, "Shouldn't be here! " + updateRequest.type.name());
                }



            }
        }

    }

    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Returns true and records the timestamp unless a strictly later timestamp is already stored
     * for this serviceId; equal timestamps are applied. Example: stored 200, request 150 gives
     * false; request 200 gives true.
     */
    public final boolean shouldSkipUpdate(DeviceRegistry.UpdateRequest request) {
        Long lastUpdateTime = lastUpdateTimes.get(request.deviceInfo.serviceUuid);
        if (lastUpdateTime != null) {
            boolean updated = (lastUpdateTime > request.timestamp);

            if (updated) {
                Logger.w(TAG, "Skipping delayed update request. Request was overridden by later update.");
                return false;
            }
        }
        lastUpdateTimes.put(request.deviceInfo.serviceUuid, request.timestamp);

        return true;
    }
}
