package com.yourcompany.internal;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;

/**
 * The kind of screen a device is. key names the type in the config (screen device configs and the
 * allowed device list); the platform types are the services a device of this type is made of.
 * The capability and controller table per type is DeviceType (see DeviceTypeMapper).
 */
public enum ScreenType2 {
    ANDROID("android", "Phone", false),
    UNKNOWN("unknown", "Unknown device", false),
    BAD_DEVICE("bad_device", "Unsupported device", false),
    TEST_DEVICE("test_device", "Test device", false, PlatformType.TEST),
    TEST_DEVICE_WITH_CHROMECAST("test_device_with_chromecast", "Test device", false, PlatformType.TEST),
    TEST_DEVICE_WITH_NO_APP_INSTALL("test_device_with_no_app_install", "Test device", false, PlatformType.TEST),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL("test_device_with_pairing_no_app_install", "Test device", false, PlatformType.TEST),
    TEST_DEVICE_PAIRING("test_device_pairing", "Test device", false, PlatformType.TEST),
    WAN_DEVICE("wan_device", "Router", false, PlatformType.WAN_DEVICE),
    WIFI_DEVICE("wifi_device", "Wi-Fi device", false, PlatformType.WIFI_DEVICE),
    APPLETV("appletv", "Apple TV", false, PlatformType.AIRPLAY),
    ROKU("roku", "Roku", false, PlatformType.ECP, PlatformType.DIAL),
    FIRETV("firetv", "Fire TV", false, PlatformType.DIAL),
    CHROMECAST("chromecast", "Chromecast", false, PlatformType.GOOGLECAST),
    LG_NETCAST("lg_netcast", "LG Smart TV", false, PlatformType.MEDIA_RENDERER),
    LG_WEBOS("lg_webos", "LG webOS TV", false, PlatformType.LG_WEBOS),
    VIZIO_SMARTCAST("vizio_smartcast", "VIZIO SmartCast TV", false, PlatformType.VIZIOCAST),
    VIZIO("vizio", "VIZIO TV", false, PlatformType.DIAL),
    SONYTV_2014("sonytv_2014", "Sony TV", true, PlatformType.SONY_SCALAR_WEB_API),
    SONY_ANDROID_TV("sony_android_tv", "Sony Android TV", false, PlatformType.SONY_SCALAR_WEB_API, PlatformType.GOOGLECAST),
    SONY_BDP("sony_bdp", "Sony Blu-ray player", false, PlatformType.DIAL),
    SAMSUNGTV_SMART("samsungtv_smart", "Samsung Smart TV", false, PlatformType.SAMSUNG_MSF),
    SAMSUNGTV_TIZEN("samsungtv_tizen", "Samsung TV", false, PlatformType.SAMSUNG_MSF),
    XBOX_ONE("xbox_one", "Xbox One", false, PlatformType.DIAL, PlatformType.MEDIA_RENDERER);

    public final String key;
    public final String label;
    /** Whether the type can be woken over the network (Wake-on-LAN). */
    public final boolean supportsPowerOn;
    public final PlatformType[] platformTypes;

    ScreenType2(String key, String label, boolean supportsPowerOn, PlatformType... platformTypes) {
        this.key = key;
        this.label = label;
        this.supportsPowerOn = supportsPowerOn;
        this.platformTypes = platformTypes;
    }

    public String getLabel() {
        return label;
    }

    /** The services a device of this type is made of; the first one is the primary service. */
    public PlatformType[] getPlatformTypes() {
        return platformTypes;
    }

    public boolean supportsPlatform(PlatformType platformType) {
        for (PlatformType type : platformTypes) {
            if (type == platformType) {
                return true;
            }
        }
        return false;
    }

    /** The config's screen device entry for this type (null when the config has none). */
    public ScreenDeviceConfig getConfig() {
        try {
            return ConfigManager.getInstance().getScreenDeviceConfig(key);
        } catch (ConfigDBException e) {
            return null;
        }
    }

    /** The type with this key (or constant name), ignoring case; UNKNOWN when there is none. */
    public static ScreenType2 fromString(String key) {
        if (key != null) {
            for (ScreenType2 type : values()) {
                if (type.key.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
