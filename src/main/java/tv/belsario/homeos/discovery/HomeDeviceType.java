package tv.belsario.homeos.discovery;

import androidx.annotation.NonNull;

/**
 * The kind of TV a {@link HomeDevice} is. The value is the device type's config name.
 */
public enum HomeDeviceType {
    ROKU("roku"),
    SAMSUNGTV_TIZEN("samsungtv_tizen"),
    SAMSUNGTV_SMART("samsungtv_smart"),
    LG_WEBOS("lg_webos"),
    LG_NETCAST("lg_netcast"),
    SONYTV("sonytv_2014"),
    SONY_ANDROID_TV("sony_android_tv"),
    SONY_BDP("sony_bdp"),
    VIZIO("vizio"),
    VIZIO_SMARTCAST("vizio_smartcast"),
    XBOX_ONE("xbox_one"),
    CHROMECAST("chromecast"),
    FIRETV("firetv"),
    APPLETV("appletv"),
    ANDROID("android"),
    TEST_DEVICE("test_device"),
    UNKNOWN("unknown");

    @NonNull
    public final String value;

    HomeDeviceType(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    /**
     * The type for a config name, ignoring case; UNKNOWN for null or an unknown name.
     */
    @NonNull
    public static HomeDeviceType ofValue(String value) {
        if (value != null) {
            for (HomeDeviceType type : values()) {
                if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
