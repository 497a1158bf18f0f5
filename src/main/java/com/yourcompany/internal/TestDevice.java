/*
 * Builds an SSDP device entry for tests from a caller-given type, service, name, location,
 * address, UDN and identifier, filling the remaining descriptive fields with fixed literal
 * strings. The location URI serves as both device id and service UUID. setStatusOn and
 * useIpAsInternalMapId run last, after every field is assigned.
 */
package com.yourcompany.internal;

/**
 * SsdpInstance object
 */
public class TestDevice extends SsdpInstance {

    public final ScreenType2 deviceType;
    public final SyncConfig identifier;

    public TestDevice(ScreenType2 deviceType,
                      PlatformType serviceType,
                      String deviceFriendlyName,
                      String locationUri,
                      String ipAddress,
                      String udn,
                      SyncConfig deviceIdentifier) {

        this.deviceType = deviceType;
        this.serviceType = serviceType;
        this.ipAddress = ipAddress;
        // internalMapId starts as the UDN; useIpAsInternalMapId is called afterwards, once
        // ipAddress is already set.
        this.internalMapId = udn;

        this.deviceId = locationUri;
        this.serviceUuid = locationUri;
        this.storageMapId = "test_service";
        this.friendlyName = deviceFriendlyName;
        this.serialNumber = "test_serial_number";
        this.deviceServiceType = "test_device_service_type";
        this.deviceVersion = "test_device_version";
        this.modelName = "test_model_name";
        this.modelNumber = "test_model_number";
        this.modelDescription = "test_model_description";
        this.manufacturer = "test_manufacturer";
        this.macAddress = "test_mac_address";
        this.identifier = deviceIdentifier;

        setStatusOn();
        useIpAsInternalMapId();
    }

    /**
     * Method to get the device type
     *
     * @return type of the device (e.g. ROKU)
     * @see ScreenType2
     */
    @Override
    public ScreenType2 getDeviceType() {
        return deviceType;
    }

    public SyncConfig getIdentifier() {
        return identifier;
    }
}
