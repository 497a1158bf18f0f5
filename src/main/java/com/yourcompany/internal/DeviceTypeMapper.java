/*
 * Converts a device's ScreenType2 into the DeviceType enum through a static lookup table filled
 * once at class load. resolveDeviceType is the entry point that also reads the device config: it
 * handles one app-type special case and hands every other case to mapDeviceType, which reads the
 * table. Null devices and screen types absent from the table both come out as DeviceType.UNKNOWN,
 * so a new screen type needs its own put here or it maps to UNKNOWN.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;

public class DeviceTypeMapper {

    /**
     * Several keys share one value, so the mapping can't be reversed: TEST_DEVICE_WITH_CHROMECAST,
     * CHROMECAST and SONY_ANDROID_TV all give DeviceType.CHROMECAST.
     */
    public static HashMap<ScreenType2, DeviceType> DEVICE_TYPE_MAP;

    static {
        DEVICE_TYPE_MAP = new HashMap<ScreenType2, DeviceType>();
        DEVICE_TYPE_MAP.put(ScreenType2.ANDROID, DeviceType.ANDROID);
        DEVICE_TYPE_MAP.put(ScreenType2.UNKNOWN, DeviceType.UNKNOWN);
        DEVICE_TYPE_MAP.put(ScreenType2.BAD_DEVICE, DeviceType.BAD_DEVICE);
        DEVICE_TYPE_MAP.put(ScreenType2.TEST_DEVICE, DeviceType.TEST_DEVICE);
        DEVICE_TYPE_MAP.put(ScreenType2.TEST_DEVICE_WITH_CHROMECAST, DeviceType.CHROMECAST);
        DEVICE_TYPE_MAP.put(ScreenType2.TEST_DEVICE_WITH_NO_APP_INSTALL, DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL);
        DEVICE_TYPE_MAP.put(ScreenType2.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL);
        DEVICE_TYPE_MAP.put(ScreenType2.TEST_DEVICE_PAIRING, DeviceType.TEST_DEVICE_PAIRING);
        DEVICE_TYPE_MAP.put(ScreenType2.WAN_DEVICE, DeviceType.WAN_DEVICE);
        DEVICE_TYPE_MAP.put(ScreenType2.WIFI_DEVICE, DeviceType.WIFI_DEVICE);
        DEVICE_TYPE_MAP.put(ScreenType2.APPLETV, DeviceType.APPLETV);
        DEVICE_TYPE_MAP.put(ScreenType2.ROKU, DeviceType.ROKU);
        DEVICE_TYPE_MAP.put(ScreenType2.FIRETV, DeviceType.FIRETV);
        DEVICE_TYPE_MAP.put(ScreenType2.CHROMECAST, DeviceType.CHROMECAST);
        DEVICE_TYPE_MAP.put(ScreenType2.LG_NETCAST, DeviceType.LG_NETCAST);
        DEVICE_TYPE_MAP.put(ScreenType2.LG_WEBOS, DeviceType.LG_WEBOS);
        DEVICE_TYPE_MAP.put(ScreenType2.VIZIO_SMARTCAST, DeviceType.VIZIO_SMARTCAST);
        DEVICE_TYPE_MAP.put(ScreenType2.VIZIO, DeviceType.VIZIO);
        DEVICE_TYPE_MAP.put(ScreenType2.SONYTV_2014, DeviceType.SONYTV_2014);
        DEVICE_TYPE_MAP.put(ScreenType2.SONY_ANDROID_TV, DeviceType.CHROMECAST); // routed to Chromecast
        DEVICE_TYPE_MAP.put(ScreenType2.SONY_BDP, DeviceType.SONY_BDP);
        DEVICE_TYPE_MAP.put(ScreenType2.SAMSUNGTV_SMART, DeviceType.SAMSUNGTV_SMART);
        DEVICE_TYPE_MAP.put(ScreenType2.SAMSUNGTV_TIZEN, DeviceType.SAMSUNGTV_TIZEN);
        DEVICE_TYPE_MAP.put(ScreenType2.XBOX_ONE, DeviceType.XBOX_ONE);
    }

    // Maps the device's screen type to a device type, with the full webOS app as a special case
    public static DeviceType resolveDeviceType(Device device, ScreenDeviceConfig deviceConfig) {
        DeviceType deviceType;

        // A null device is caught here, before getDeviceType is called in the next branch.
        if (device == null) {
            deviceType = DeviceType.UNKNOWN;
        } else if (device.getDeviceType().equals(ScreenType2.LG_WEBOS)
                && deviceConfig != null
                && deviceConfig.mAppType != null
                && deviceConfig.mAppType.equalsIgnoreCase("full")) {
            // Example: screen type LG_WEBOS with mAppType "Full" (case ignored) gives
            // LG_WEBOS__FULL_APP; with a null config or any other app type it falls through to the
            // table and gives LG_WEBOS.
            deviceType = DeviceType.LG_WEBOS__FULL_APP;
        } else {
            deviceType = mapDeviceType(device);
        }

        return deviceType;
    }

    public static DeviceType mapDeviceType(Device device) {
        if (device == null) {
            return DeviceType.UNKNOWN;
        }

        DeviceType deviceType;
        // The containsKey check turns a screen type missing from the table, including a null one,
        // into UNKNOWN instead of a null DeviceType.
        if (DEVICE_TYPE_MAP.containsKey(device.getDeviceType())) {
            deviceType = DEVICE_TYPE_MAP.get(device.getDeviceType());
        } else {
            deviceType = DeviceType.UNKNOWN;
        }

        return deviceType;
    }

}
