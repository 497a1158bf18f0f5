package com.yourcompany.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Google Cast discovery through MediaRouter: the routes that can run the receiver app (the
 * Chromecast app store id) become GoogleCastDevice services in the device registry. ACTIVE asks
 * the router to discover, PASSIVE keeps listening without asking, STOPPED stops listening.
 * MediaRouter is used on the main thread only.
 */
public class GoogleCastScanner extends ScannerBase {

    public static final String TAG = "GoogleCastScanner";

    public final MediaRouter mediaRouter;
    public final MediaRouteSelector selector;
    public final String appStoreId;

    /** The services reported per route id, so a lost route can be marked off. */
    public final Map<String, GoogleCastDevice> servicesByRouteId = new ConcurrentHashMap<>();

    public boolean listening = false;

    public final MediaRouter.Callback callback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            reportRoute(route);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            reportRoute(route);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            GoogleCastDevice service = servicesByRouteId.remove(route.getId());
            if (service != null) {
                Logger.d(TAG, "Route removed: " + route.getName());
                service.setStatusOff();
                DeviceRegistry.addService(service);
            }
        }
    };

    public static GoogleCastScanner create(@NonNull Context context, @NonNull String appStoreId) {
        return new GoogleCastScanner(context, appStoreId);
    }

    public GoogleCastScanner(@NonNull Context context, @NonNull String appStoreId) {
        super(DiscoveryProtocol.GCAST);
        this.appStoreId = appStoreId;
        this.mediaRouter = MediaRouter.getInstance(context.getApplicationContext());
        this.selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appStoreId))
                .build();
    }

    @Override
    public void startSession() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "Starting scan");
                listen(MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY | MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
                // Routes the router already knows are reported at once.
                for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
                    if (route.matchesSelector(selector)) {
                        reportRoute(route);
                    }
                }
            }
        });
    }

    /** PASSIVE: keeps the callback but no longer asks the router to discover. */
    @Override
    public void stopSession() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listening) {
                    listen(0);
                }
            }
        });
    }

    /** STOPPED: the callback is removed. */
    @Override
    public void stopScan() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "Stopping scan");
                mediaRouter.removeCallback(callback);
                listening = false;
            }
        });
    }

    @Override
    public void onReset() {
        servicesByRouteId.clear();
    }

    public final void listen(int flags) {
        // addCallback with a callback already added only replaces its selector and flags.
        mediaRouter.addCallback(selector, callback, flags);
        listening = true;
    }

    public final void reportRoute(MediaRouter.RouteInfo route) {
        if (!route.matchesSelector(selector)) {
            return;
        }
        GoogleCastDevice service = new GoogleCastDevice(route);
        if (service.castDevice == null) {
            Logger.w(TAG, "Route without a cast device: " + route.getName());
            return;
        }
        service.setStatusOn();
        servicesByRouteId.put(route.getId(), service);
        Logger.d(TAG, "Route found: " + route.getName() + " " + service.ipAddress);
        DeviceRegistry.addService(service);
    }
}
