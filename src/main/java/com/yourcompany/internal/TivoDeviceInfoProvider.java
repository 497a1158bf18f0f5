package com.yourcompany.internal;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

/**
 * Builds TiVo services from mDNS service info and TXT records.
 */
public class TivoDeviceInfoProvider extends NsdInfoMapper<SsdpInstance> {

    /** The TiVo service number, unique per box. */
    public static final String TSN_KEY = "TSN";
    public static final String PLATFORM_KEY = "platform";
    public static final String SW_VERSION_KEY = "swversion";

    @NonNull
    @Override
    public SsdpInstance createModel() {
        SsdpInstance model = new SsdpInstance();
        model.serviceType = PlatformType.TIVO;
        model.deviceServiceType = PlatformType.TIVO.name();
        model.manufacturer = "TiVo";
        return model;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyAttributes(@NonNull Map<String, byte[]> attributes, @NonNull SsdpInstance model) {
        // One TSN fills the ids and the serial number; missing keys leave their fields as they are.
        if (attributes.containsKey(TSN_KEY)) {
            String tsn = getAttribute(TSN_KEY, attributes);
            model.deviceId = tsn;
            model.serviceUuid = tsn;
            model.serialNumber = tsn;
        }
        if (attributes.containsKey(PLATFORM_KEY)) {
            String platform = getAttribute(PLATFORM_KEY, attributes);
            model.modelName = platform;
            model.modelNumber = platform;
        }
        if (attributes.containsKey(SW_VERSION_KEY)) {
            model.deviceVersion = getAttribute(SW_VERSION_KEY, attributes);
        }
    }
}
