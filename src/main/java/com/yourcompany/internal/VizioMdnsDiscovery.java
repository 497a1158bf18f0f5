/*
 * Turns mDNS service records into VizioCastDevice models. createModel makes a device preset with
 * the VIZIOCAST platform type, applyServiceInfo lets the superclass fill fields from the
 * NsdServiceInfo and then tags the IP address, and applyAttributes copies known TXT record keys
 * into device fields. A key missing from the record leaves its field untouched.
 */
package com.yourcompany.internal;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

public class VizioMdnsDiscovery extends NsdInfoMapper<SsdpInstance> {
    public static final String ETH_KEY = "eth";
    public static final String WIFI_KEY = "wifi";
    public static final String MODEL_KEY = "mdl";
    public static final String MODEL_VERSION_KEY = "mver";
    public static final String CID_KEY = "cid";

    @NonNull
    @Override
    public VizioCastDevice createModel() {
        final VizioCastDevice device = new VizioCastDevice();
        device.serviceType = PlatformType.VIZIOCAST;
        device.deviceServiceType = PlatformType.VIZIOCAST.name();
        device.manufacturer = "Vizio";

        return device;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void applyServiceInfo(@NonNull SsdpInstance device, @NonNull NsdServiceInfo service) {
        super.applyServiceInfo(device, service);
        // The suffix is appended before useIpAsInternalMapId is called, so an address A is used as
        // A-VIZIO_SMARTCAST for the id.
        device.ipAddress += "-VIZIO_SMARTCAST";
        device.useIpAsInternalMapId();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public void parseTxtRecords(@NonNull Map<String, byte[]> attributes, @NonNull VizioCastDevice device) {
        if (attributes.containsKey(CID_KEY)) {
            // deviceId and serviceUuid both become the cid value with an mdns: prefix; without cid
            // both keep their earlier values.
            device.deviceId = "mdns:" + getAttribute(CID_KEY, attributes);
            device.serviceUuid = device.deviceId;
        }

        if (attributes.containsKey(ETH_KEY)) {
            device.macAddress = getAttribute(ETH_KEY, attributes);
        }

        // The wifi value is stored as the serial number, while eth goes to macAddress.
        if (attributes.containsKey(WIFI_KEY)) {
            device.serialNumber = getAttribute(WIFI_KEY, attributes);
        }

        if (attributes.containsKey(MODEL_KEY)) {
            device.modelName = getAttribute(MODEL_KEY, attributes);
        }

        if (attributes.containsKey(MODEL_VERSION_KEY)) {
            device.deviceVersion = getAttribute(MODEL_VERSION_KEY, attributes);
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyAttributes(@NonNull Map<String, byte[]> attributes, @NonNull SsdpInstance device) {
        // device must come from createModel. Any other SsdpInstance type throws
        // ClassCastException here.
        parseTxtRecords(attributes, (VizioCastDevice) device);
    }
}
