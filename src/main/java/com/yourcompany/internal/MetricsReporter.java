/*
 * Builds analytics events for screen discovery, device selection, video views and staged
 * connection flows, and forwards them to an IMetrics sink. Each log method creates a
 * PropertiesBuilder, chains the property groups that event needs, and hands the result to
 * logEvent, which drops the event unless a sink exists and reporting is enabled. The builder is a
 * static nested class that reads the context and the three managers from static fields set by the
 * reporter's constructors. A reporter must therefore be constructed before any builder is used,
 * and all builders see the values of the last reporter constructed.
 */
package com.yourcompany.internal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

import tv.belsario.api.VideoMetadata;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetrics;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MetricsReporter {

    public static final String LOG_TAG = "com.yourcompany.internal.j8";

    /**
     * Sink for events; logEvent checks it for null before each use.
     */
    public IMetrics metrics = null;
    public static Context context;
    /**
     * Stays off after the production constructor until enable is called; the test constructor
     * turns it on.
     */
    public boolean enabled = false;
    /**
     * Static so the nested PropertiesBuilder can read it; each constructor overwrites these shared
     * values.
     */
    public static DeviceManager2 screenDeviceManager;
    public static DeviceConnectionManager stateManager;
    public static VideoSessionManager cardProvider;

    /**
     * Wraps the config in a BelsarioMetrics sink but leaves reporting disabled.
     */
    public MetricsReporter(Context context, ConfigManager configManager, DeviceManager2 screenDeviceManager, DeviceConnectionManager stateManager, VideoSessionManager cardProvider) {
        MetricsReporter.context = context;
        metrics = new BelsarioMetrics(context, configManager);
        MetricsReporter.screenDeviceManager = screenDeviceManager;
        MetricsReporter.stateManager = stateManager;
        MetricsReporter.cardProvider = cardProvider;
    }

    /**
     * Takes a ready sink and starts enabled, so events are forwarded at once.
     */
    @VisibleForTesting
    public MetricsReporter(Context context, IMetrics metrics, DeviceManager2 screenDeviceManager, DeviceConnectionManager stateManager, VideoSessionManager cardProvider) {
        enabled = true;
        MetricsReporter.context = context;
        this.metrics = metrics;
        MetricsReporter.screenDeviceManager = screenDeviceManager;
        MetricsReporter.stateManager = stateManager;
        MetricsReporter.cardProvider = cardProvider;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Link values that are null or empty are recorded as UNKNOWN.
     */
    public void logLinkReceived(String fromVideoId, String fromBundleId, String fromSessionId, String fromReferrer) {

        MetricsProperties linkReceivedProperties = new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withLinkProperties(fromVideoId, fromBundleId, fromSessionId, fromReferrer)
                .build();

        logEvent(MetricsEvent.VZB_LINK_RECEIVED, linkReceivedProperties);
    }

    /**
     * withEntryPoint also stores the entry point in a static field, so every later event from any
     * builder carries it in SDK_ENTRY_POINT until it is changed again.
     */
    public void logEntryPoint(AppVideo video, CastUiController.EntryPointStatus entryPoint) {
        MetricsProperties videoEntryProperties = new MetricsReporter.PropertiesBuilder()
                .withEntryPoint(entryPoint)
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withVideo(video)
                .build();

        logEvent(MetricsEvent.SDK_ENTRY_POINT, videoEntryProperties);
    }

    /**
     * Adds the selected card's properties from the card provider; if the provider returns null,
     * that group adds nothing.
     */
    public void logDeviceSelectionCardShown() {
        MetricsProperties deviceSelectionCardProperties = new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withSelectedCardProperties()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, deviceSelectionCardProperties);
    }

    public void logDeviceSelected() {
        MetricsProperties deviceSelectedProperties = new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withSelectedCardProperties()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTED, deviceSelectedProperties);
    }

    /**
     * Caller properties are merged first, skipping any key name that is not a
     * MetricsProperties.Key; the two timing values are put after them.
     */
    public void logStageEvent(MetricsEvent stageEvent, long stageTime, long totalTime, MetricsProperties props) {

        MetricsProperties timedEventProperties = new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withProperties(props)
                .withProperty(MetricsProperties.Key.PREVIOUS_STAGE_TIME, stageTime)
                .withProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTime)
                .build();

        logEvent(stageEvent, timedEventProperties);
    }

    /**
     * Passes null props, which withProperties ignores, so only the standard groups and the two
     * times are sent.
     */
    public void logTimedEvent(MetricsEvent stageEvent, long stageTime, long totalTime) {

        logStageEvent(stageEvent, stageTime, totalTime, null);
    }

    /**
     * Failures record the cancellation value as NONE and the error's code as the failure value.
     */
    public void logStageFailure(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, BelsarioError error) {

        logStageResult(output, stage, stageTime, totalTime, "NONE", error);
    }

    /**
     * Cancellations pass no error, so FAILURE_VALUE becomes Key.NONE.
     */
    public void logStageCancellation(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, String cancellationValue) {

        logStageResult(output, stage, stageTime, totalTime, cancellationValue, null);
    }

    public void logStageResult(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, String cancellationValue, BelsarioError error) {

        MetricsProperties props = new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withProperty(MetricsProperties.Key.CURRENT_STAGE, stage)
                .withProperty(MetricsProperties.Key.CURRENT_STAGE_TIME, stageTime)
                .withProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTime)
                .withProperty(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue)
                .withProperty(MetricsProperties.Key.FAILURE_VALUE, error != null ? error.getError() : MetricsProperties.Key.NONE)
                .build();

        logEvent(output, props);
    }

    public void logNewTvView(AppVideo video) {
        MetricsProperties newViewProperties = new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withVideo(video)
                .build();

        logEvent(MetricsEvent.NEW_TV_VIEW, newViewProperties);
    }

    /**
     * Views logged here are marked VIA_SMART_PLAY true; the metadata path below marks them false.
     */
    public void logMobileView(final AppVideo video) {
        logMobileViewEvent(video, true);
    }

    public void logMobileViewWithMetadata(final Object appData) {
        // metadata must be fetched before the view can be logged
        final AppVideo video = new AppVideo();
        video.setAppData(appData);

        // The event is sent from the callback, which may run after this method returns; on failure
        // only a warning is logged and no event is sent.
        video.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata data) {
                logMobileViewEvent(video, false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " + appData);
            }
        });
    }

    /**
     * Carries only the builder's default properties plus the network BSSID as distinct_id, with no
     * screen device data.
     */
    public void logDiscoveryStarted() {
        String networkName = Environment.getNetworkInfo().getBssid();
        MetricsProperties discoveryStartedProperties = new PropertiesBuilder().withProperty(MetricsProperties.Key.distinct_id, networkName).build();

        logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, discoveryStartedProperties);
    }

    /**
     * Also sent from logDeviceDiscovered for WAN and Wi-Fi devices.
     */
    public void logDiscoveryUpdated() {
        String networkName = Environment.getNetworkInfo().getBssid();
        MetricsProperties discoveryUpdatedProperties = new PropertiesBuilder().withProperty(MetricsProperties.Key.distinct_id, networkName).build();

        logEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, discoveryUpdatedProperties);
    }

    public void logDeviceDiscovered(final Device device) {
        // Defaults reported when the device's app state is not checked.
        final String appKey = "UNKNOWN";
        final String appInstallRequired = "UNKNOWN";
        final String appInstalled = "UNKNOWN";
        // One-element array so the anonymous callback below can write into and log the same
        // properties object.
        final MetricsProperties[] discoveredProps = new MetricsProperties[1];

        // A null device logs nothing and touches no counter.
        if (device == null) {
            return;
        }

        // Per-device cap from feature config, default 3; with 3, the first three calls for a
        // device log and later ones return here.
        long limit = ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 3);
        if (device.discoveryCount >= limit) {
            Logger.v(LOG_TAG, "Not logging device discovered. Exceeds per device limit = " + limit);
            return;
        }

        // Counted before logging, so an event still waiting on the check below already counts
        // toward the cap.
        device.discoveryCount++;

        // WAN and Wi-Fi devices also trigger a discovery-updated event ahead of their discovered
        // event.
        if (ScreenType2.WAN_DEVICE.equals(device.deviceType) || ScreenType2.WIFI_DEVICE.equals(device.deviceType)) {
            logDiscoveryUpdated();
        }

        discoveredProps[0] = new PropertiesBuilder().withScreenDevice(device).withDeviceName().build();
        discoveredProps[0].put(MetricsProperties.Key.VZB_SCREEN_APP_ID, appKey);
        discoveredProps[0].put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, appInstallRequired);
        discoveredProps[0].put(MetricsProperties.Key.SCREEN_APP_INSTALLED, appInstalled);

        // App details are filled only for a typed, app-supported device with a controller;
        // otherwise the UNKNOWN defaults are sent.
        if (!device.getDeviceType().equals(ScreenType2.UNKNOWN) && device.isAppSupported() && device.controller != null) {
            // The controller's isReady result is what is stored as SCREEN_REQUIRES_APP_INSTALL,
            // and it decides whether checkReady runs.
            final boolean installRequired = device.controller.isReady();
            discoveredProps[0].put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, installRequired);
            String metricsAppId = "UNKNOWN";
            // An empty status method keeps the UNKNOWN app id.
            if (device.controller != null && !device.controller.getStatusMethod().isEmpty()) {
                metricsAppId = device.controller.getStatusMethod();
            }
            discoveredProps[0].put(MetricsProperties.Key.VZB_SCREEN_APP_ID, metricsAppId);

            // on failure the event is still logged, with the app marked as not installed
            if (installRequired) {
                device.controller.checkReady(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        discoveredProps[0].put(MetricsProperties.Key.SCREEN_APP_INSTALLED, data);
                        logEvent(MetricsEvent.DEVICE_DISCOVERED, discoveredProps[0]);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        discoveredProps[0].put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                        logEvent(MetricsEvent.DEVICE_DISCOVERED, discoveredProps[0]);
                    }
                });
                // Returning here leaves the callback as the only place this event is sent on this
                // path.
                return;
            }
        }

        logEvent(MetricsEvent.DEVICE_DISCOVERED, discoveredProps[0]);
    }

    public final void logMobileViewEvent(AppVideo video, boolean fromDashboard) {
        MetricsProperties newViewProperties = new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withVideo(video)
                .withProperty(MetricsProperties.Key.VIA_SMART_PLAY, fromDashboard)
                .build();

        logEvent(MetricsEvent.NEW_MOBILE_VIEW, newViewProperties);

    }

    /**
     * Single exit for every event: it forwards only when a sink exists and enabled is true;
     * otherwise the event is dropped and only a debug line records why.
     */
    public final void logEvent(MetricsEvent event, MetricsProperties properties) {
        if (metrics != null && enabled) {
            Logger.d(LOG_TAG, String.format("Logging %s event", event.name()));
            metrics.log(event, properties);
        } else {
            Logger.d(LOG_TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s", event.name(), metrics != null, enabled));
        }
    }

    /**
     * Each instance collects one event's properties; shared state comes from MetricsReporter's
     * static fields, and entryPoint is shared across all builders.
     */
    public static class PropertiesBuilder {
        /**
         * Starts as UNKNOWN, is set by withEntryPoint, and is written into every new builder by
         * addDeviceProperties.
         */
        public static CastUiController.EntryPointStatus entryPoint = CastUiController.EntryPointStatus.UNKNOWN;
        public MetricsProperties properties;
        public LocationProvider location;

        /**
         * Every event starts with device, location and timezone properties, so each builder
         * creates a LocationProvider and formats the current time.
         */
        public PropertiesBuilder() {
            properties = new MetricsProperties();

            // Always add device properties to the event
            addDeviceProperties();

            withLocation();
            withTimezone();
        }

        public PropertiesBuilder withProperty(MetricsProperties.Key key, Object value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Copies each entry of props by key name; a name with no matching Key makes valueOf throw,
         * which is logged, and that entry is skipped while the rest continue. Null props adds
         * nothing.
         */
        public PropertiesBuilder withProperties(MetricsProperties props) {
            if (props == null) return this;

            Iterator<String> it = props.getProperties().keys();

            while (it.hasNext()) {
                try {
                    String key = it.next();
                    Object obj = props.getProperties().get(key);
                    properties.put(MetricsProperties.Key.valueOf(key), obj);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
            return this;
        }

        /**
         * Defaults to IDUtils.getMyDeviceName and switches to the Bluetooth adapter name only when
         * the BLUETOOTH permission check returns 0, meaning granted; any exception, for example
         * when getDefaultAdapter returns null on a device without Bluetooth, keeps the default.
         */
        public PropertiesBuilder withDeviceName() {
            String deviceName = IDUtils.getMyDeviceName();

            try {
                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
                if (0 == permissionCheck)
                    deviceName = BluetoothAdapter.getDefaultAdapter().getName();
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }

            properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceName);
            return this;
        }

        /**
         * Formats the current default time zone's offset with pattern ZZZZ; if formatting throws,
         * an empty string is sent.
         */
        public PropertiesBuilder withTimezone() {
            String timezone = "";

            try {
                timezone = new SimpleDateFormat("ZZZZ").format(new Date());
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }

            properties.put(MetricsProperties.Key.TIMEZONE, timezone);
            return this;
        }

        /**
         * A coordinate of exactly 0 is taken as unknown: latitude 0.0 is sent as UNKNOWN, while
         * 48.85 is sent as 48.85. The provider is created lazily, and since the constructor calls
         * this first, each builder gets its own provider.
         */
        public PropertiesBuilder withLocation() {
            if (location == null)
                location = new LocationProvider(context);

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            String lat = (latitude != 0) ? String.valueOf(latitude) : "UNKNOWN";
            String lon = (longitude != 0) ? String.valueOf(longitude) : "UNKNOWN";

            properties.put(MetricsProperties.Key.GEO_LAT, lat);
            properties.put(MetricsProperties.Key.GEO_LONG, lon);

            return this;
        }

        public PropertiesBuilder withEntryPoint(CastUiController.EntryPointStatus entryPoint) {
            PropertiesBuilder.entryPoint = entryPoint;
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, PropertiesBuilder.entryPoint);
            return this;
        }

        /**
         * Counts the manager's sorted devices rather than all devices, unlike
         * withAnyScreenAvailable.
         */
        public PropertiesBuilder withAllowedScreenAvailable() {
            boolean isScreenAvailable = screenDeviceManager.getSortedDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isScreenAvailable);
            return this;
        }

        public PropertiesBuilder withAnyScreenAvailable() {
            boolean isScreenAvailable = screenDeviceManager.getDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isScreenAvailable);
            return this;
        }

        /**
         * Records only each device's type, so two Wi-Fi screens yield a JSON array with two
         * identical type entries; no devices yields an empty array.
         */
        public PropertiesBuilder withAllScreenDevices() {

            Collection<Device> allDevices = screenDeviceManager.getDevices();
            JSONArray allScreenDevicesJson = new JSONArray();

            for (Device device : allDevices) {
                allScreenDevicesJson.put(device.getDeviceType());
            }

            properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, allScreenDevicesJson);
            return this;
        }

        /**
         * Same shape as withAllScreenDevices, but over the sorted devices.
         */
        public PropertiesBuilder withAllowedScreenDevices() {

            ArrayList<Device> allowedDevices = screenDeviceManager.getSortedDevices();
            JSONArray allowedScreenDevicesJson = new JSONArray();

            for (Device device : allowedDevices) {
                allowedScreenDevicesJson.put(device.getDeviceType());
            }

            properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, allowedScreenDevicesJson);
            return this;
        }

        /**
         * The device id goes into both distinct_id and SCREEN_DEVICE_ID; optional fields are added
         * only when non-null, so an absent key means the device had no value for it.
         */
        public PropertiesBuilder withScreenDevice(Device device) {

            properties.put(MetricsProperties.Key.distinct_id, device.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowedStatus().name());

            if (device.idfa != null)
                properties.put(MetricsProperties.Key.SCREEN_IDFA, device.idfa);

            if (device.friendlyName != null)
                properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.friendlyName);

            if (device.serialNumber != null)
                properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);

            if (device.wifiSsid != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.wifiSsid);

            if (device.wifiBssid != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.wifiBssid);

            if (device.wifiMacAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.wifiMacAddress);

            if (device.ethMacAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.ethMacAddress);

            if (device.macAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.macAddress);

            if (device.deviceVersion != null)
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);

            if (device.modelName != null)
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.modelName);

            if (device.modelNumber != null)
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);

            if (device.manufacturer != null)
                properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.manufacturer);

            if (device.getDeviceType() != null)
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());

            if (device.ipAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.ipAddress);

            return this;
        }

        /**
         * The phone itself does not count as a selected screen, so with no selection or the phone
         * selected, all three fields stay UNKNOWN; for any other device, manufacturer and model
         * are copied as-is, even if null.
         */
        public PropertiesBuilder withSelectedDeviceInfo() {

            ScreenType2 type = ScreenType2.UNKNOWN;
            String screenManufacturer = "UNKNOWN";
            String screenModelName = "UNKNOWN";
            Device selectedDevice = selectedDevice();

            if (selectedDevice != null && !Device.getPhoneDevice().equals(selectedDevice)) {
                type = selectedDevice.getDeviceType();
                screenManufacturer = selectedDevice.manufacturer;
                screenModelName = selectedDevice.modelName;
            }

            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, type);
            properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, screenManufacturer);
            properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, screenModelName);

            return this;
        }

        /**
         * Uses the same phone-excluding test as withSelectedDeviceInfo.
         */
        public PropertiesBuilder withDeviceSelected() {
            Device device = selectedDevice();
            boolean isDeviceSelected = (device != null && !Device.getPhoneDevice().equals(device));

            properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isDeviceSelected);
            return this;
        }

        /**
         * Merged through withProperties, so unknown key names are skipped and a null result adds
         * nothing.
         */
        public PropertiesBuilder withSessionProperties() {
            MetricsProperties selectedCardProps = cardProvider.getSessionProperties();
            return withProperties(selectedCardProps);
        }

        public PropertiesBuilder withSelectedCardProperties() {
            MetricsProperties selectedCardProps = cardProvider.getSelectedCardProperties();
            return withProperties(selectedCardProps);
        }

        /**
         * A null video sends UNKNOWN for id, title and live flag; otherwise the live flag is sent
         * as the string true or false.
         */
        public PropertiesBuilder withVideo(AppVideo video) {
            String videoId = "UNKNOWN";
            String videoTitle = "UNKNOWN";
            String videoIsLive = "UNKNOWN";

            if (video != null) {
                videoId = video.getGuid();
                videoTitle = video.getTitle();
                videoIsLive = String.valueOf(video.isLive());
            }

            properties.put(MetricsProperties.Key.VIDEO_ID, videoId);
            properties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle);
            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, videoIsLive);

            return this;
        }

        /**
         * Each argument that is null or empty is replaced by UNKNOWN before being stored.
         */
        public PropertiesBuilder withLinkProperties(String videoId, String sourceApplication, String sessionId, String referrer) {

            if (videoId == null || videoId.isEmpty()) videoId = "UNKNOWN";

            properties.put(MetricsProperties.Key.VIDEO_ID, videoId);
            if (sourceApplication == null || sourceApplication.isEmpty())
                sourceApplication = "UNKNOWN";

            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApplication);
            if (sessionId == null || sessionId.isEmpty()) sessionId = "UNKNOWN";

            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, sessionId);
            if (referrer == null || referrer.isEmpty()) referrer = "UNKNOWN";

            properties.put(MetricsProperties.Key.REMOTE_REFERRER, referrer);

            return this;
        }

        /**
         * Returns the builder's own properties object, not a copy, so further with-calls on the
         * same builder change the built result.
         */
        public MetricsProperties build() {
            return properties;
        }

        /**
         * Called from the constructor and reads the static entryPoint, so it reflects the most
         * recent withEntryPoint call from any builder. Screen type is mobile when
         * DeviceTypeUtils.isPhone is true, otherwise tablet.
         */
        public final void addDeviceProperties() {
            boolean isMobile = DeviceTypeUtils.isPhone(context);
            MetricsProperties.Key deviceScreenType = isMobile ? MetricsProperties.Key.mobile : MetricsProperties.Key.tablet;

            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint);
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, deviceScreenType);
            properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.7.7-ug-rc9");
            properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
        }

        /**
         * Current device from the connection manager; callers treat null or the phone device as no
         * screen selected.
         */
        public final Device selectedDevice() {
            return stateManager.getCurrentDevice();
        }
    }
}
