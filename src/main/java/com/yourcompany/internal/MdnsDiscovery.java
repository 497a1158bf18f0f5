/*
 * Runs DNS-SD discovery through NsdManager for each search target and resolves the services it
 * finds one at a time. initScanPostConfig fills the target list, startSession starts one discovery
 * listener per target, and stopScan stops every listener still recorded. Each found service is
 * passed to ResolveQueue, whose resolving flag keeps only one resolveService call in flight; every
 * resolve callback moves on to the next queued service. A resolved service is converted by
 * NsdServiceHandlers and, when that gives a non-null result, added to DeviceRegistry. The listener
 * list is guarded by synchronizing on this instance.
 */
package com.yourcompany.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.utils.Logger;

/**
 * Discovers devices over mDNS with {@link NsdManager} and resolves the found
 * services one at a time.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MdnsDiscovery extends ScannerBase {

    // ***********************************************************************
    //
    // Singleton interface
    //
    // ***********************************************************************

    @VisibleForTesting
    public static MdnsDiscovery instance;

    /**
     * The first caller's context builds the shared instance; later calls return it and ignore
     * their context.
     */
    public static MdnsDiscovery getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MdnsDiscovery(context);
        }
        return instance;
    }

    // ***********************************************************************
    //
    // Constant(s)
    //
    // ***********************************************************************

    public static final String TAG = "f8";

    // ***********************************************************************
    //
    // Instance member(s)
    //
    // ***********************************************************************

    public NsdManager nsdManager;

    /**
     * Listeners read this field when a service is found, so replacing it through setState affects
     * services found afterwards.
     */
    public ResolveQueue resolveQueue;

    /**
     * Service types to discover; initScanPostConfig fills it and startSession starts one discovery
     * per entry.
     */
    public final List<String> searchTargets;

    /**
     * Listeners whose discovery was started and has not yet been removed; stopScan works from a
     * copy of this list.
     */
    public final List<NsdManager.DiscoveryListener> discoveryListeners;

    public MdnsDiscovery(@NonNull Context context) {
        super(DiscoveryProtocol.MDNS);

        // startSession checks this for null before any discovery starts, and the resolve queue
        // treats null as nothing to resolve.
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        resolveQueue = new ResolveQueue();

        searchTargets = new ArrayList<>();
        discoveryListeners = new ArrayList<>();
    }

    @Override
    public void initScanPostConfig() {
        Logger.d(TAG, "initScanPostConfig");

        // The contains check prevents duplicates, so running config twice does not start two
        // discoveries for the same type.
        if (!searchTargets.contains(PlatformType.VIZIOCAST.key)) {
            searchTargets.add(PlatformType.VIZIOCAST.key);
        }
    }

    @Override
    public void startSession() {
        Logger.d(TAG, "Starting scan");

        // Without an NsdManager no discovery starts and no listener is recorded.
        if (nsdManager != null) {
            for (String searchTarget : searchTargets) {
                startDiscovery(searchTarget);
            }
        }
    }

    @Override
    public void stopSession() {
        // No-op
    }

    @Override
    public void stopScan() {
        Logger.d(TAG, "Stopping scan");

        List<NsdManager.DiscoveryListener> listeners;
        synchronized (this) {
            // A copy is taken under the lock because stopDiscovery removes entries from the live
            // list during the loop below, and listener callbacks may remove entries too.
            listeners = new ArrayList<>(discoveryListeners);
        }
        for (NsdManager.DiscoveryListener searchListener : listeners) {
            stopDiscovery(searchListener);
        }
    }

    // ***********************************************************************
    //
    // Unit Testing
    //
    // ***********************************************************************

    @VisibleForTesting
    public List<String> getSearchTargets() {
        return searchTargets;
    }

    @VisibleForTesting
    public List<NsdManager.DiscoveryListener> getDiscoveryListeners() {
        return discoveryListeners;
    }

    // ***********************************************************************
    //
    // Unit Testing
    //
    // ***********************************************************************

    @VisibleForTesting
    public void setNsdManager(NsdManager nsdManager) {
        this.nsdManager = nsdManager;
    }

    @VisibleForTesting
    public void setState(ResolveQueue state) {
        this.resolveQueue = state;
    }

    // ***********************************************************************
    //
    // Internal Utility(ies)
    //
    // ***********************************************************************

    public final void startDiscovery(@NonNull String serviceType) {
        Logger.d(TAG, "Starting service discovery for search target: " + serviceType);

        // Each discovery gets its own listener, so each one can be stopped and removed separately.
        NsdManager.DiscoveryListener listener = createDiscoveryListener();
        synchronized (this) {
            // The listener is recorded before discoverServices runs, so a failure callback that
            // arrives right away can find it and remove it.
            discoveryListeners.add(listener);
        }

        try {
            nsdManager.discoverServices(
                    serviceType,                /* string serviceType*/
                    NsdManager.PROTOCOL_DNS_SD, /* int protocolType */
                    listener                    /* NsdManager.DiscoveryListener */);
        } catch (Exception e) {
            // If discoverServices throws, the listener stays in the list until stopScan stops it.
            Logger.e(TAG, e.getMessage());
        }
    }

    public final void stopDiscovery(@NonNull NsdManager.DiscoveryListener discoveryListener) {
        if (nsdManager != null) {
            try {
                // An exception from stopping is logged, and the listener is still removed from the
                // list below.
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }

            // Removal happens only when nsdManager is non-null; with no manager the list is left
            // as it is.
            synchronized (this) {
                discoveryListeners.remove(discoveryListener);
            }
        }
    }

    @NonNull
    public final NsdManager.DiscoveryListener createDiscoveryListener() {
        // The callbacks mostly log. onServiceFound queues a resolve, and the two failure callbacks
        // unregister the listener.
        return new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Logger.v(TAG, "onDiscoveryStarted: serviceType = " + serviceType +
                        " listener = " + this);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Logger.v(TAG, "onServiceFound: serviceInfo = " +
                        (serviceInfo != null ? serviceInfo.toString() : "") +
                        " listener = " + this);
                if (serviceInfo != null) {
                    // Found services are not filtered for duplicates here; each report queues its
                    // own resolve.
                    resolveQueue.enqueueResolve(serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Logger.v(TAG, "onServiceLost: serviceInfo = " +
                        (serviceInfo != null ? serviceInfo.toString() : "") +
                        " listener = " + this);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Logger.v(TAG, "onDiscoveryStopped: serviceType = " + serviceType +
                        " listener = " + this);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(TAG, "onStartDiscoveryFailed: serviceType = " + serviceType +
                        " errorCode = " + errorCode +
                        " listener = " + this);
                // A failed start drops this listener from discoveryListeners so stopScan does not
                // try to stop it again.
                stopDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(TAG, "onStopDiscoveryFailed: serviceType = " + serviceType +
                        " errorCode = " + errorCode +
                        " listener = " + this);
                // As with a failed start, the listener is stopped once more and dropped from
                // discoveryListeners.
                stopDiscovery(this);
            }
        };
    }

    @VisibleForTesting
    public class ResolveQueue {

        /**
         * Services waiting while another resolve is in flight, taken in FIFO order.
         */
        public final Queue<NsdServiceInfo> queue;

        /**
         * Set when a resolveService call is issued and cleared when a callback finds the queue
         * empty; volatile so that callbacks on other threads see the change.
         */
        public volatile boolean resolving;

        public ResolveQueue() {
            this.queue = new LinkedList<>();
        }

        /**
         * Example: A, B and C are found in quick succession. A is resolved at once and sets
         * resolving, while B and C are queued. When A's callback arrives, resolveNext takes B,
         * then C, and finally clears the flag.
         */
        public void enqueueResolve(@NonNull NsdServiceInfo resolveServiceInfo) {
            Logger.v(TAG, "ResolveServiceQueue resolveServiceInfo:  " + resolveServiceInfo.toString());
            if (resolving) {
                queue.add(resolveServiceInfo);
            } else {
                resolve(resolveServiceInfo);
            }
        }

        @VisibleForTesting
        public Queue<NsdServiceInfo> getQueue() {
            return queue;
        }

        public final void resolve(NsdServiceInfo resolveServiceInfo) {
            if (nsdManager != null) {
                resolving = true;
                // Each resolve gets a fresh listener that carries the service type seen at
                // discovery.
                nsdManager.resolveService(resolveServiceInfo, createResolveListener(resolveServiceInfo));
            } else {
                // With no manager the service is dropped and the flag is cleared, so later
                // services are not left waiting behind it.
                resolving = false;
            }
        }

        public final void resolveNext() {
            // When the queue is empty the flag is cleared, so the next found service resolves at
            // once instead of waiting in the queue.
            if (queue.peek() != null) {
                resolve(queue.remove());
            } else {
                resolving = false;
            }
        }

        @NonNull
        public final NsdManager.ResolveListener createResolveListener(@NonNull NsdServiceInfo serviceInfo) {
            return new ResolveListener(serviceInfo);
        }

        @VisibleForTesting
        public class ResolveListener implements NsdManager.ResolveListener {

            /**
             * The type reported when the service was found; applyServiceInfo writes it back onto
             * the resolved info.
             */
            public final String serviceType;

            public ResolveListener(@NonNull NsdServiceInfo serviceInfo) {
                this.serviceType = serviceInfo.getServiceType();
            }

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logger.w(TAG, "ResolveServiceQueue onResolveFailed" +
                        " - name: " + (serviceInfo != null ? serviceInfo.getServiceName() : "") +
                        ", type: " + (serviceInfo != null ? serviceInfo.getServiceType() : "") +
                        ", errorCode: " + errorCode);
                // A failure still advances the queue; otherwise resolving would stay true and
                // every later service would only be queued.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Logger.i(TAG, "ResolveServiceQueue onServiceResolved - " +
                        " name: " + (serviceInfo != null ? serviceInfo.getServiceName() : "") +
                        ", type: " + (serviceInfo != null ? serviceInfo.getServiceType() : ""));
                if (serviceInfo != null) {
                    applyServiceInfo(serviceInfo);
                }
                // The queue advances even when the resolved info is null, so a null result does
                // not stall later resolves.
                resolveNext();
            }

            public final void applyServiceInfo(@NonNull NsdServiceInfo resolveServiceInfo) {
                // Restore the service type captured when the service was found
                resolveServiceInfo.setServiceType(serviceType);

                SsdpInstance ssdp = NsdServiceHandlers.resolveService(resolveServiceInfo);

                // A null result from the handler means nothing is registered for this service.
                if (ssdp != null) {
                    DeviceRegistry.addService(ssdp);
                }
            }
        }
    }
}
