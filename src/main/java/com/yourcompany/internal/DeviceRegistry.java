package com.yourcompany.internal;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.belsario.utils.Logger;

/**
 * The queue between the scanners and the device cache: scanners and the discovery manager post
 * requests from any thread, and the one UpdateDispatchThread (started by init) takes them in order
 * and applies them to DeviceManager2.
 */
public class DeviceRegistry {

    public static final String TAG = "DeviceRegistry";

    /** How long pollRequest waits for a request before it returns null. */
    public static final long POLL_TIMEOUT_MS = 500;

    public enum RequestType { UPDATE_SERVICE, PUSH_EARLY_DETECTED_DEVICES, INIT, UNINIT, STORE_SERVICES }

    public static class UpdateRequest {
        public final RequestType type;
        /** The service to update; null for the other request types. */
        public final SsdpInstance deviceInfo;
        /** When the request was made (System.nanoTime), so late updates can be told apart. */
        public final long timestamp;

        public UpdateRequest(RequestType type, SsdpInstance deviceInfo) {
            this.type = type;
            this.deviceInfo = deviceInfo;
            this.timestamp = System.nanoTime();
        }
    }

    public static final LinkedBlockingQueue<UpdateRequest> queue = new LinkedBlockingQueue<>();

    /** Starts a fresh dispatch thread and has it initialize the cache. */
    public static void init() {
        queue.clear();
        UpdateDispatchThread.restart();
        post(RequestType.INIT, null);
    }

    /** Has the cache reset (drops its devices and services). */
    public static void clear() {
        post(RequestType.UNINIT, null);
    }

    /** Has the cache re-check every found device, e.g. once the config has arrived. */
    public static void refresh() {
        post(RequestType.PUSH_EARLY_DETECTED_DEVICES, null);
    }

    /** Posts a found, changed or lost service. */
    public static void addService(SsdpInstance service) {
        if (service == null) {
            Logger.w(TAG, "Ignoring null service");
            return;
        }
        post(RequestType.UPDATE_SERVICE, service);
    }

    /** Has the cache store its services. */
    public static void saveToStorage() {
        post(RequestType.STORE_SERVICES, null);
    }

    public static void post(RequestType type, SsdpInstance service) {
        queue.offer(new UpdateRequest(type, service));
    }

    /** The next request, waiting up to POLL_TIMEOUT_MS; null when none came or on interrupt. */
    public static UpdateRequest pollRequest() {
        try {
            return queue.poll(POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }
}
