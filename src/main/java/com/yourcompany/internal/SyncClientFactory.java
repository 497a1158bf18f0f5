/*
 * Builds the sync client for a device type. Chromecast picks one of four stacks from the
 * configured sync type; every other type wraps a DefaultSyncClient through wrapClient. wrapClient
 * layers, inside out: a TimedSyncClient with the type's timeoutMs, a FilteringSyncSession, an
 * optional VideoImageSelectorExtension, an EventRoutingExtension, and finally a ScreenSyncChannel.
 * The Google Cast-only stack skips wrapClient and puts a GcPositionPollerExtension outermost.
 */
package com.yourcompany.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

/**
 * Factory class for creating an instance of a Sync Client.
 */

public class SyncClientFactory {
    public static final String TAG = "SyncClientFactory";
    public static final int TIMEOUT_SHORT = 6000;
    public static final int TIMEOUT_MEDIUM = 90000;
    public static final int TIMEOUT_LONG = 120000;
    public static final int TIMEOUT_EXTRA_LONG = 300000;
    /**
     * Default interstitial id that turns on the image-selector layer in wrapClient.
     */
    public static final String PORTRAIT_IMAGE_INTERSTITIAL_LAYOUT = "full_portrait_image_interstitial";

    /**
     * Source-retention annotation with no members; it is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncClientType {
    }

    /**
     * dt must be non-null, since dt.equals is called on it.
     */
    public static BaseSyncClient createClient(Device device, DeviceType dt) {
        BaseSyncClient client;
        if (dt.equals(DeviceType.CHROMECAST)) {
            client = createChromecastClient(device, dt);
        } else {
            client = new DefaultSyncClient();
            client = wrapClient(client, device, dt);
        }
        return client;
    }

    public static BaseSyncClient wrapClient(BaseSyncClient client, Device device, DeviceType dt) {
        // The timeout comes from the device type, so each type can wait a different time.
        TimedSyncClient timedClient = new TimedSyncClient(client, dt.timeoutMs);
        // add additional extension
        SyncClientExtension ext = new FilteringSyncSession(timedClient);
        String defaultInterstitialId = SettingsFacade.getInstance().getDefaultInterstitialId();
        // The constant is on the left, so a null interstitial id just skips the image layer.
        if (PORTRAIT_IMAGE_INTERSTITIAL_LAYOUT.equals(defaultInterstitialId)) {
            GuidImageUrlCache guidImageUrlCache = GuidImageUrlCache.getInstance();
            ext = new VideoImageSelectorExtension(ext, guidImageUrlCache);
        }
        EventRoutingExtension routingExtension = new EventRoutingExtension(ext);
        // ScreenSyncChannel is the outermost layer and wraps the routing extension.
        return new ScreenSyncChannel(routingExtension);
    }

    public static BaseSyncClient createChromecastClient(Device device, DeviceType dt) {
        BaseSyncClient client = null;
        LayoutsConfig.ChromecastSyncType cs = SettingsFacade.getInstance().getSyncType();
        // The comparisons call equals on the constants, so a null sync type falls through to the
        // sync-only branch.
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST.equals(cs)) {
            // GC only
            Logger.v(TAG, "Using GC ONLY client for Chromecast");
            client = new GoogleCastOnlyClient();
            // The Google Cast-only client gets a ScreenSyncChannel directly, with no timer, filter
            // or routing layers, and a position poller is added outside it.
            client = new ScreenSyncChannel(client);
            client = new GcPositionPollerExtension(client);
        } else if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL.equals(cs)) {
            // GC with a custom channel
            Logger.v(TAG, "Using GC WITH CUSTOM CHANNEL client for Chromecast");
            client = new GoogleCastCustomChannelClient();
            // The custom-channel and hybrid clients both go through the same wrapClient layers as
            // non-Chromecast devices.
            client = wrapClient(client, device, dt);
        } else if (LayoutsConfig.ChromecastSyncType.HYBRID.equals(cs)) {
            // Now we need to use the hybrid approach
            Logger.v(TAG, "Using HYBRID client for Chromecast");
            client = new GoogleCastSyncClient();
            client = wrapClient(client, device, dt);
        } else {
            // Now we need to use the SYNC only approach
            Logger.v(TAG, "Using SYNC ONLY for Chromecast");
            // Any other or unset sync type uses the same DefaultSyncClient stack as non-Chromecast
            // devices.
            client = new DefaultSyncClient();
            client = wrapClient(client, device, dt);
        }
        return client;
    }
}
