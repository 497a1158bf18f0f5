/*
 * Scanner that discovers nothing and instead registers a fixed catalogue of fake devices with
 * DeviceRegistry each time startSession runs; stopScan and stopSession do nothing. A shared
 * instance is created lazily by getInstance with DiscoveryProtocol.TEST. An optional allow list of
 * device ids, filled by addAllowedDeviceIds before startSession, limits which catalogue entries
 * addDeviceIfAllowed registers, and the TEST_ constants hold device ids from that catalogue for
 * use in the list. addTestDevice registers one device directly, ignoring the list, and sets its
 * status on or off explicitly.
 */
package com.yourcompany.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A utility class to provide a list of default TestDevices for development purposes.
 */
public class TestDeviceProvider extends ScannerBase {
    // Can be used to run a subset of options only
    public static final String TEST_DEVICE_1 = "test_device_1_test";
    /**
     * Each TEST_ constant equals the deviceId of a catalogue entry in startSession so it can be
     * passed to addAllowedDeviceIds; this one evaluates to test_device_1_test_with_appstatusdelay,
     * the debounced Device 1 entry.
     */
    public static final String TEST_DEVICE_1_APP_STATUS_DELAY = TEST_DEVICE_1 + "_with_appstatusdelay";
    /**
     * Built from test_device1 with no second underscore, matching the pairing entry's deviceId
     * test_device1_test_appinstall_pairing_confirmappinstalldelay rather than anything derived
     * from TEST_DEVICE_1.
     */
    public static final String TEST_DEVICE_1_PAIRING_INSTALL_DELAY = "test_device1" + "_test_appinstall_pairing_confirmappinstalldelay";
    public static final String TEST_DEVICE_2 = "test_device_2_test";
    public static final String TEST_DEVICE_3 = "test_device_3_test";
    /**
     * Matches two entries, media renderer and DIAL, so allowing it registers both;
     * TEST_ROKU_NO_APP likewise matches both the ECP and DIAL Roku entries.
     */
    public static final String TEST_XBOX_ONE_NO_APP = "test_xbox_one_no_app";
    public static final String TEST_FIRE_TV_NO_APP = "test_fire_tv_no_app";
    public static final String TEST_ROKU_NO_APP = "test_roku_no_app";
    public static final String TEST_LG_WEBOS = "test_lg_webos";

    // For logging statements
    public static final String LOG_TAG = "jd";

    // Singleton instance
    public static TestDeviceProvider INSTANCE;

    /**
     * Empty means every catalogue entry is registered. Duplicates do not change the outcome since
     * only contains is used, and ids added after startSession take effect at the next session.
     */
    public final List<String> allowedDeviceIds = new ArrayList<>();

    public TestDeviceProvider(DiscoveryProtocol runMode) {
        super(runMode);
    }

    /**
     * Lazily creates the shared instance on first call; the public constructor can still make
     * other instances, each with its own allow list.
     */
    public static TestDeviceProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TestDeviceProvider(DiscoveryProtocol.TEST);
        }
        return INSTANCE;
    }

    public void addAllowedDeviceIds(String... deviceIds) {
        this.allowedDeviceIds.addAll(Arrays.asList(deviceIds));
    }

    /**
     * Wrap TestDevice constructor with a toggle to provide whether the device should be active (i.e., Service Status On)
     *
     */
    public void addTestDevice(ScreenType2 type,
                              PlatformType protocol,
                              String name,
                              String serviceUuid,
                              String ipAddress,
                              String deviceId,
                              SyncConfig syncConfig,
                              boolean enabled) {
        // Status is set after construction and before DeviceRegistry.addService, so the registry
        // receives the device already on or off.
        SsdpInstance ssdp = new TestDevice(type, protocol, name, serviceUuid, ipAddress,
                deviceId, syncConfig);
        if (enabled) {
            ssdp.setStatusOn();
        } else {
            ssdp.setStatusOff();
        }
        DeviceRegistry.addService(ssdp);
    }

    /**
     * Each call registers the whole filtered catalogue again; how repeated entries are handled is
     * up to DeviceRegistry.addService.
     */
    @Override
    public void startSession() {
        // When adding different test device, assign unique IP address & service UUID (or similar) to it
        //@formatter:off

        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE,
                PlatformType.TEST,
                "Device 1",
                "test_device_1",
                "test_ip_1",
                "test_device_1_test",
                new SyncConfig.Builder()
                        .withLogEnabled(DeviceType.TEST_DEVICE.supportsMediaControl)
                        .build()
        );

        // Same name and IP as Device 1 but with its own uuid and deviceId; the only SyncConfig
        // difference is a 1000 ms debounce.
        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE,
                PlatformType.TEST,
                "Device 1",
                "test_device_1_with_appStatusDelay",
                "test_ip_1",
                "test_device_1_test_with_appstatusdelay",
                new SyncConfig.Builder()
                        .withLogEnabled(DeviceType.TEST_DEVICE.supportsMediaControl)
                        .withDebounceMs(1000L)
                        .build()
        );

        // Its log flag follows DeviceType.CHROMECAST rather than TEST_DEVICE, although its screen
        // type is a test type.
        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE_WITH_CHROMECAST,
                PlatformType.TEST,
                "Test Chromecast Device",
                "test_device_with_chromecast_with_googlecast_client",
                "test_ip_for_chromecast",
                "test_device_with_chromecast_with_googlecast_client",
                new SyncConfig.Builder()
                        .withLogEnabled(DeviceType.CHROMECAST.supportsMediaControl)
                        .build()
        );

        // The only entry with a retry delay, 1500 ms; its SyncConfig also turns caching off and
        // sets enabled to false.
        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE_PAIRING,
                PlatformType.TEST,
                "TEST DEVICE PAIRING",
                "test_device1_appinstall_pairing_confirmappinstalldelay",
                "test_device1_pairing_ip",
                "test_device1_test_appinstall_pairing_confirmappinstalldelay",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withEnabled(false)
                        .withLogEnabled(DeviceType.TEST_DEVICE_PAIRING.supportsMediaControl)
                        .withRetryDelayMs(1500L)
                        .build()
        );

        // The only entry that turns caching on explicitly; Device 3 below is otherwise identical
        // but with caching off.
        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE,
                PlatformType.TEST,
                "Device 2",
                "test_device_2",
                "test_ip_2",
                "test_device_2_test",
                new SyncConfig.Builder()
                        .withUseCache(true)
                        .withLogEnabled(DeviceType.TEST_DEVICE.supportsMediaControl)
                        .build()
        );

        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE,
                PlatformType.TEST,
                "Device 3",
                "test_device_3",
                "test_ip_3",
                "test_device_3_test",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.TEST_DEVICE.supportsMediaControl)
                        .build()
        );

        // Device 4 and Device 5 have no TEST_ constant, so allowing them means passing
        // test_device_4_test or test_device_5_test directly.
        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE_WITH_NO_APP_INSTALL,
                PlatformType.TEST,
                "Device 4",
                "test_device_4",
                "test_ip_4",
                "test_device_4_test",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL.supportsMediaControl)
                        .build()
        );

        addDeviceIfAllowed(
                ScreenType2.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL,
                PlatformType.TEST,
                "Device 5",
                "test_device_5",
                "test_ip_5",
                "test_device_5_test",
                new SyncConfig.Builder()
                        .withEnabled(false)
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL.supportsMediaControl)
                        .build()
        );
        // Shares IP and deviceId with the DIAL entry below, so the two services make one device.
        addDeviceIfAllowed(
                ScreenType2.XBOX_ONE,
                PlatformType.MEDIA_RENDERER,
                "XBOX ONE w/o app",
                "test_xbox_one_no_app_media_renderer",
                "test_xbox_one_no_app_ip",
                "test_xbox_one_no_app",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.XBOX_ONE.supportsMediaControl)
                        .build()
        );
        addDeviceIfAllowed(
                ScreenType2.XBOX_ONE,
                PlatformType.DIAL,
                "XBOX ONE w/o app",
                "test_xbox_one_no_app_dial",
                "test_xbox_one_no_app_ip",
                "test_xbox_one_no_app",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.XBOX_ONE.supportsMediaControl)
                        .build()
        );
        addDeviceIfAllowed(
                ScreenType2.FIRETV,
                PlatformType.DIAL,
                "Fire TV w/o app",
                "test_fire_tv_no_app_dial",
                "test_fire_tv_no_app_ip",
                "test_fire_tv_no_app",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.FIRETV.supportsMediaControl)
                        .build()
        );
        // The only entry that passes a null SyncConfig instead of a built one.
        addDeviceIfAllowed(
                ScreenType2.ROKU,
                PlatformType.ECP,
                "Roku w/o app",
                "test_roku_no_app_ecp",
                "test_roku_no_app_ip",
                "test_roku_no_app",
                null
        );

        // Same IP and deviceId as the ECP entry above, so this Roku is two services behind one
        // allow-list key.
        addDeviceIfAllowed(
                ScreenType2.ROKU,
                PlatformType.DIAL,
                "Roku w/o app",
                "test_roku_no_app_dial",
                "test_roku_no_app_ip",
                "test_roku_no_app",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.ROKU.supportsMediaControl)
                        .build()
        );

        // No TEST_ constant matches this deviceId.
        addDeviceIfAllowed(
                ScreenType2.SAMSUNGTV_TIZEN,
                PlatformType.SAMSUNG_MSF,
                "Samsung Tizen w/o app",
                "test_samsung_tizen_no_app_msf",
                "test_samsung_tizen_no_app_ip",
                "test_samsung_tizen_no_app",
                new SyncConfig.Builder()
                        .withUseCache(false)
                        .withLogEnabled(DeviceType.SAMSUNGTV_TIZEN.supportsMediaControl)
                        .build()
        );

        // Sets enabled to false and, unlike the entries just above, leaves caching at the builder
        // default.
        addDeviceIfAllowed(
                ScreenType2.LG_WEBOS,
                PlatformType.LG_WEBOS,
                "LG WebOS",
                "test_lg_webos",
                "test_lg_webos_ip",
                "test_lg_webos",
                new SyncConfig.Builder()
                        .withEnabled(false)
                        .withLogEnabled(DeviceType.LG_WEBOS.supportsMediaControl)
                        .build()
        );
        //@formatter:on
    }

    // Registers the device only when no allow list is set or the list contains its device id
    public final void addDeviceIfAllowed(ScreenType2 type, PlatformType protocol, String name, String serviceUuid, String ipAddress, String deviceId, SyncConfig syncConfig) {
        // The match is exact and case-sensitive on deviceId, not serviceUuid: allowing
        // test_device_1_with_appStatusDelay, that entry's uuid, registers nothing, while
        // test_device_1_test_with_appstatusdelay registers it.
        if (allowedDeviceIds.isEmpty() || allowedDeviceIds.contains(deviceId)) {
            DeviceRegistry.addService(new TestDevice(type, protocol, name, serviceUuid, ipAddress, deviceId, syncConfig));
        }
    }


    /**
     * Both stop methods are empty, so nothing here removes the registered test devices from
     * DeviceRegistry.
     */
    @Override
    public void stopScan() {

    }

    @Override
    public void stopSession() {

    }

    /**
     * Source retention means the annotation is dropped at compile time and cannot be read through
     * reflection; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestDeviceFlag {
    }
}
