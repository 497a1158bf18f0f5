package com.yourcompany.internal;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

/**
 * Extends the NsdInfoMapper base class to parse AirPlay device information from NSD service attributes.
 * It will set parsed fields on the BelsarioCastDevice object
 *
 * @see BelsarioCastDevice
 */
public class DeviceInfoParser extends NsdInfoMapper {


    // constants

    public static final String DEVICE_ID = "deviceid";
    /**
     * Its value fills both modelName and modelNumber.
     */
    public static final String MODEL = "model";
    public static final String OS_VERSION = "osvers";

    @Override
    public @NonNull
    BelsarioCastDevice createModel() {
        // Every model starts as an AirPlay device from Apple. Attribute parsing then adds the ids
        // and versions.
        BelsarioCastDevice belsarioCastDevice = new BelsarioCastDevice();
        belsarioCastDevice.serviceType = PlatformType.AIRPLAY;
        belsarioCastDevice.deviceServiceType = PlatformType.AIRPLAY.name();
        belsarioCastDevice.manufacturer = "Apple";
        return belsarioCastDevice;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void fillDeviceInfo(@NonNull Map<String, byte[]> attributes, @NonNull BelsarioCastDevice model) {

        // A missing key leaves the matching fields untouched. One deviceid value fills all three
        // id fields.
        if (attributes.containsKey(DEVICE_ID)) {
            String id = getAttribute(DEVICE_ID, attributes);
            model.deviceId = id;
            model.macAddress = id;
            model.serviceUuid = id;
        }
        if (attributes.containsKey(MODEL)) {
            String name = getAttribute(MODEL, attributes);
            model.modelName = name;
            model.modelNumber = name;
        }
        if (attributes.containsKey(OS_VERSION)) {
            model.osVersion = getAttribute(OS_VERSION, attributes);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyAttributes(@NonNull Map attributes, @NonNull SsdpInstance model) {
        // The model must be a BelsarioCastDevice, as createModel returns; other types make the cast
        // throw. Attribute values are taken as byte arrays.
        fillDeviceInfo(attributes, (BelsarioCastDevice) model);
    }
}
