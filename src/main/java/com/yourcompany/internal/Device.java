package com.yourcompany.internal;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;

/**
 * A screen on the network: the services (one per protocol) found at one address, grouped by
 * DeviceManager2 under the device's mapId. The device takes its type, names and state from its
 * services; storageMapId is the stable id, mapId follows the address while the device is present.
 * The phone itself is one more Device, getPhoneDevice().
 */
public class Device implements Comparable<Device> {

    public static final String TAG = "Device";

    /** Whether the config allows this device's type. */
    public enum AllowedStatus { ALLOWED, DEFAULT }

    public static Device phoneDevice;

    /** The phone itself, offered beside the TVs as the place to play. */
    public static synchronized Device getPhoneDevice() {
        if (phoneDevice == null) {
            Device phone = new Device();
            phone.deviceType = ScreenType2.ANDROID;
            phone.deviceId = "android:" + Build.MODEL;
            phone.friendlyName = Build.MODEL;
            phone.manufacturer = Build.MANUFACTURER;
            phone.modelName = Build.MODEL;
            phone.modelNumber = Build.MODEL;
            phone.mapId = phone.deviceId;
            phone.storageMapId = phone.deviceId;
            phone.status = VerifyState.ON;
            phoneDevice = phone;
        }
        return phoneDevice;
    }

    // Ids
    public String deviceId = SsdpInstance.UNKNOWN_VALUE;
    public String mapId = "";
    public String storageMapId = "";
    public String ipAddress = SsdpInstance.UNKNOWN_VALUE;

    // Description, taken from the primary service
    public String friendlyName = SsdpInstance.UNKNOWN_VALUE;
    public String manufacturer = SsdpInstance.UNKNOWN_VALUE;
    public String modelName = SsdpInstance.UNKNOWN_VALUE;
    public String modelNumber = SsdpInstance.UNKNOWN_VALUE;
    public String serialNumber = SsdpInstance.UNKNOWN_VALUE;
    public String deviceVersion = SsdpInstance.UNKNOWN_VALUE;
    public String idfa = SsdpInstance.UNKNOWN_VALUE;
    public String wifiSsid = SsdpInstance.UNKNOWN_VALUE;
    public String wifiBssid = SsdpInstance.UNKNOWN_VALUE;
    public String wifiMacAddress = SsdpInstance.UNKNOWN_VALUE;
    public String ethMacAddress = SsdpInstance.UNKNOWN_VALUE;
    public String macAddress = SsdpInstance.UNKNOWN_VALUE;

    public ScreenType2 deviceType = ScreenType2.UNKNOWN;

    /** The services of this device, one per protocol. */
    public final ConcurrentHashMap<PlatformType, SsdpInstance> servicesByType = new ConcurrentHashMap<>();

    /** The services the device type needs, set by ensureRequiredServices. */
    public final List<SsdpInstance> requiredServices = new ArrayList<>();

    public VerifyState status = VerifyState.OFF;

    /** The controller that launches and talks to the TV app; made by configureController. */
    public BaseDeviceController controller;

    /** How often configureController tried to make a controller. */
    public int setupAttempts = 0;

    /** How often the device was reported as discovered to metrics. */
    public int discoveryCount = 0;

    // -------------------------------------------------------------------------
    // Type and config
    // -------------------------------------------------------------------------

    public ScreenType2 getDeviceType() {
        return deviceType;
    }

    /** The config's entry for this device's type (null when the config has none). */
    public ScreenDeviceConfig getScreenDeviceConfig() {
        return deviceType.getConfig();
    }

    public boolean supportsPowerOn() {
        return deviceType.supportsPowerOn;
    }

    /** Whether a TV app can be launched on this type of device. */
    public boolean isAppSupported() {
        return DeviceTypeMapper.mapDeviceType(this).supportsAppLaunch;
    }

    public AllowedStatus getAllowedStatus() {
        if (this == phoneDevice) {
            return AllowedStatus.ALLOWED;
        }
        Set<String> allowed;
        try {
            allowed = ConfigManager.getInstance().getAllowedDeviceSet();
        } catch (ConfigDBException e) {
            allowed = null;
        }
        return (allowed != null && allowed.contains(deviceType.key)) ? AllowedStatus.ALLOWED : AllowedStatus.DEFAULT;
    }

    public boolean isAllowed() {
        return getAllowedStatus() == AllowedStatus.ALLOWED;
    }

    public boolean isAllowedByDefault() {
        return getAllowedStatus() == AllowedStatus.DEFAULT;
    }

    /** A device of a known, discoverable type with all the services that type needs. */
    public boolean isEligible() {
        return deviceType != ScreenType2.UNKNOWN
                && deviceType != ScreenType2.BAD_DEVICE
                && DeviceTypeMapper.mapDeviceType(this).discoverable
                && hasRequiredServices();
    }

    // -------------------------------------------------------------------------
    // Services
    // -------------------------------------------------------------------------

    /**
     * Takes the type from the services: the first service (in the order the current type lists its
     * protocols, then any) that knows its type. Names and ids come from the primary service. With
     * no typed service the type set so far is kept.
     */
    public void refreshState() {
        SsdpInstance primary = null;
        for (PlatformType platformType : deviceType.getPlatformTypes()) {
            SsdpInstance service = servicesByType.get(platformType);
            if (service != null) {
                primary = service;
                break;
            }
        }
        if (primary == null) {
            for (SsdpInstance service : servicesByType.values()) {
                ScreenType2 type = service.getDeviceType();
                if (type != ScreenType2.UNKNOWN && type != ScreenType2.BAD_DEVICE) {
                    primary = service;
                    break;
                }
            }
        }
        if (primary == null) {
            return;
        }
        ScreenType2 type = primary.getDeviceType();
        if (type != ScreenType2.UNKNOWN) {
            deviceType = type;
        }
        deviceId = primary.deviceId;
        friendlyName = primary.friendlyName;
        manufacturer = primary.manufacturer;
        modelName = primary.modelName;
        modelNumber = primary.modelNumber;
        serialNumber = primary.serialNumber;
        deviceVersion = primary.deviceVersion;
        idfa = primary.advertisingId;
        wifiSsid = primary.wifiSsid;
        wifiBssid = primary.wifiBssid;
        wifiMacAddress = primary.wifiMac;
        ethMacAddress = primary.ethMac;
        macAddress = primary.macAddress;
    }

    /** ON when a service is ON, else VERIFYING when one is being checked, else OFF. */
    public void updateStatus() {
        VerifyState newStatus = VerifyState.OFF;
        for (SsdpInstance service : servicesByType.values()) {
            if (service.isStatusOn()) {
                newStatus = VerifyState.ON;
                break;
            }
            if (service.isStatusVerifying()) {
                newStatus = VerifyState.VERIFYING;
            }
        }
        status = newStatus;
    }

    public boolean hasRequiredServices() {
        PlatformType[] required = deviceType.getPlatformTypes();
        if (required.length == 0) {
            return false;
        }
        for (PlatformType platformType : required) {
            if (!servicesByType.containsKey(platformType)) {
                return false;
            }
        }
        return true;
    }

    public void ensureRequiredServices() {
        requiredServices.clear();
        for (PlatformType platformType : deviceType.getPlatformTypes()) {
            SsdpInstance service = servicesByType.get(platformType);
            if (service != null) {
                requiredServices.add(service);
            }
        }
    }

    public boolean requiredServicesAreValid() {
        if (requiredServices.isEmpty()) {
            return false;
        }
        for (SsdpInstance service : requiredServices) {
            if (service.isStatusInvalid()) {
                return false;
            }
        }
        return true;
    }

    /** The device is ON only while every required service is ON. */
    public void finalizeServices() {
        for (SsdpInstance service : requiredServices) {
            if (!service.isStatusOn()) {
                status = service.isStatusVerifying() ? VerifyState.VERIFYING : VerifyState.OFF;
                return;
            }
        }
        status = VerifyState.ON;
    }

    /** Makes the controller when there is none yet; true when the device has one. */
    public boolean configureController() {
        if (controller == null) {
            setupAttempts++;
            controller = ProviderFactory.createProvider(this);
        }
        return controller != null;
    }

    public void turnOff() {
        status = VerifyState.OFF;
    }

    /** Drops the controller; a later configureController makes a new one. */
    public void releaseResources() {
        controller = null;
        setupAttempts = 0;
    }

    /** The services take the address as map id, so the device does too. */
    public void refreshMapIds() {
        mapId = ipAddress;
    }

    public boolean isPresent() {
        return status == VerifyState.ON || status == VerifyState.VERIFYING;
    }

    public boolean isPoweredOn() {
        return status == VerifyState.ON;
    }

    public boolean isOff() {
        return !isPresent();
    }

    public boolean isInUse() {
        for (SsdpInstance service : servicesByType.values()) {
            if (service.isInUse()) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Order and dumps
    // -------------------------------------------------------------------------

    /** By friendly name ignoring case, then by device id; the phone comes first. */
    @Override
    public int compareTo(Device other) {
        if (this == other) {
            return 0;
        }
        if (this == phoneDevice) {
            return -1;
        }
        if (other == phoneDevice) {
            return 1;
        }
        int byName = String.CASE_INSENSITIVE_ORDER.compare(friendlyName, other.friendlyName);
        return (byName != 0) ? byName : deviceId.compareTo(other.deviceId);
    }

    public String describe() {
        return String.format("%s %s %s %s %s", deviceType, friendlyName, ipAddress, mapId, storageMapId);
    }

    public String formatRowLong() {
        return String.format("%-3s %-20s %-12s %-20s %-20s %-15s %-15s %-15s %-15s %d services\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                deviceType.toString().substring(0, Math.min(deviceType.toString().length(), 12)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                mapId.substring(0, Math.min(mapId.length(), 15)),
                servicesByType.size());
    }

    public String formatRowShort() {
        return String.format("%-3s %-20s %s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                deviceType);
    }

    @Override
    public String toString() {
        return describe();
    }
}
