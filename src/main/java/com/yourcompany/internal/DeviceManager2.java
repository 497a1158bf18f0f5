package com.yourcompany.internal;

import android.content.Intent;
import android.text.format.DateUtils;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.environment.Environment;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * This is a cache of discovered services and the devices they group into. servicesById is keyed by
 * serviceUuid, devicesByMapId by each device's current mapId, and allowedDevices is a subset of
 * the cached devices. Any change to a device's mapId must remove its old key and re-put it under
 * the new one.
 */
public class DeviceManager2
{
    public static final String TAG = "z2";
    public static DeviceManager2 instance;
    /**
     * storeCount is incremented only after storeServices passes its BSSID check.
     */
    public static int storeCount = 0;
    /**
     * Set when services were added or changed and should be stored
     */
    public boolean storageDirty = false;
    /**
     * Flag indicating the initial state, we never want to operate on initial state.
     */
    public boolean initialized = false;
    public String networkId;

    // Map of service instances keyed by UUID
    public ConcurrentHashMap<String, SsdpInstance> servicesById;

    // Internal map of devices keyed by its mapId, also used for enumeration
    public ConcurrentHashMap<String, Device> devicesByMapId;
    // Map of devices are allowed by the application, also used for enumeration
    public CopyOnWriteArrayList<Device> allowedDevices;

    // Sorted list of allowed devices, assigned on the UI thread
    public ArrayList<Device> sortedDevices;

    // Default Constructor
    @VisibleForTesting
    public DeviceManager2()
    {
        servicesById = new ConcurrentHashMap<String, SsdpInstance>();
        devicesByMapId = new ConcurrentHashMap<String, Device>();
        allowedDevices = new CopyOnWriteArrayList<Device>();
        sortedDevices = new ArrayList<Device>();
    }

    /**
     * This returns the shared instance, creating it on the first call, and setInstance may replace
     * it.
     */
    public static DeviceManager2 getInstance()
    {
        if(instance == null){
            instance = new DeviceManager2();
        }
        return instance;
    }

    @VisibleForTesting
    public static void setInstance(DeviceManager2 deviceManager2)
    {
        instance = deviceManager2;
    }

    /**
     * When verboseLogging is true, most verbose logs print only for verboseServiceType services or
     * verboseDeviceType devices. When it is false, they all print.
     */
    public boolean verboseLogging = true;
    public PlatformType verboseServiceType = PlatformType.MEDIA_RENDERER;
    public ScreenType2 verboseDeviceType = ScreenType2.LG_NETCAST;

    /**
     * Finds or creates a Device instance to which this SsdpInstance belongs
     *
     * @return True on success, false on failure
     */
    public final boolean createOrAttachToDevice(SsdpInstance newService)
    {
        if (!verboseLogging || newService.serviceType == verboseServiceType)
            Logger.v(TAG, "IN createOrAttachToFoundDevice");

        // Lookup by device id
        if (!verboseLogging || newService.serviceType == verboseServiceType)
            Logger.v(TAG, "DeviceMapID = " + newService.internalMapId);
        // A hit only means some device already uses this map ID, not that it is the same physical
        // device.
        Device device = devicesByMapId.get(newService.internalMapId);

        if (device == null)
        {
            // *****************************************************************************************************
            // Brand new service, brand new device
            // ****************************************************************************************************

            // Create a new device to contain this new service
            device = new Device();
            // Reuse a map ID that already carries the "SMI_" prefix as storage map ID
            if (newService.internalMapId.contains("SMI_"))
                device.storageMapId = newService.internalMapId;
            else
                device.storageMapId = "SMI_" + newService.serviceUuid;
            // mapId holds the service's current map ID, while storageMapId is the stable key that
            // updateMapIdForOffDevice reverts to. For example, a service with UUID "u1" gets
            // storage map ID "SMI_u1".
            device.mapId = newService.internalMapId;
            device.ipAddress = newService.ipAddress;

            // The service and its device share one storageMapId, which is what areIdsConsistent
            // checks.
            newService.storageMapId = device.storageMapId;
            newService.serviceInfo = device;
            device.servicesByType.put(newService.serviceType, newService);

            servicesById.put(newService.serviceUuid, newService);
            // The service is attached to the device before either map sees it. This ensures
            // lookups through servicesById always find serviceInfo set.
            devicesByMapId.put(device.mapId, device);
            if (!verboseLogging || newService.serviceType == verboseServiceType)
                Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR NEW DEVICE");
        }
        else
        {
            // *************************************************************************************************
            // A device with the same map ID exists, but that does not mean it is the same device.
            // Attach only if the service type fits the device type.
            // ****************************************************************************************************

            // A service of the same type is already attached
            SsdpInstance dupChecked = device.servicesByType.get(newService.serviceType);
            // A second service of the same type is refused. In that case the new service is not
            // put in servicesById, so a later update with the same UUID is again handled as a new
            // service.
            if (dupChecked != null)
            {
                if (!verboseLogging || newService.serviceType == verboseServiceType)
                    Logger.w(TAG, "SHOULD RARELY HAPPEN: Found duplicate service!" + device.describe());
                return false;
            }

            // Known device type: only its expected service types may attach
            ScreenType2 dummyDeviceChecked = device.deviceType;
            // UNKNOWN devices accept any service type, with the only restriction being the
            // duplicate-type check above.
            if (dummyDeviceChecked != ScreenType2.UNKNOWN)
            {
                PlatformType[] expectedServiceTypes = dummyDeviceChecked.getPlatformTypes();
                boolean isCompatible = false;
                for (PlatformType serviceType : expectedServiceTypes)
                {
                    if (newService.serviceType == serviceType)
                    {
                        isCompatible = true;
                        break;
                    }
                }

                if (!isCompatible)
                {
                    // Service type does not fit this device type, don't attach
                    if (!verboseLogging || newService.serviceType == verboseServiceType)
                    {
                        Logger.d(TAG, "SHOULD RARELY HAPPEN: Found unexpected device for service!" + device.formatRowLong());
                        Logger.d(TAG, "ABORTING add of service!" + newService.formatRowLong());
                    }
                    return false;
                }

                // **********************************************************************************
                // Otherwise, service types match the current device type. Just append ourselves
                // ***********************************************************************************

                newService.storageMapId = device.storageMapId;
                newService.serviceInfo = device;
                device.servicesByType.put(newService.serviceType, newService);
                servicesById.put(newService.serviceUuid, newService);
                if (!verboseLogging || newService.serviceType ==  verboseServiceType)
                    Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE");
            }
            else
            {
                // device was UNKNOWN. Allow all services
                newService.storageMapId = device.storageMapId;
                device.servicesByType.put(newService.serviceType, newService);

                newService.serviceInfo = device;
                servicesById.put(newService.serviceUuid, newService);
                if (!verboseLogging || newService.serviceType ==  verboseServiceType)
                    Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE of UNKNOWN TYPE");
            }
        }

        return true;
    }

    // ****************************************************************************************************************
    // SERVICE <-> DEVICE SYNCING
    // ****************************************************************************************************************

    /**
     * Updates all other services in the Service Group
     */
    public final void updateOtherServices(SsdpInstance currentService)
    {
        // This requires currentService.serviceInfo to be set. For each sibling, a different IP
        // invalidates it and moves it to the current map ID and IP. If the current service is ON,
        // an OFF or verifying sibling turns ON. If the current service is OFF, an ON sibling goes
        // back to verifying. All other combinations stay as they are.
        if (!verboseLogging || currentService.serviceType == verboseServiceType)
            Logger.v(TAG, "IN updateOtherServicesOfDevice");

        Device device = currentService.serviceInfo;
        // The device IP follows the most recently updated service, so siblings reporting another
        // IP are treated as out of date below.
        device.ipAddress = currentService.ipAddress;

        // Synchronize VerifyStatus of this services with other services
        for(SsdpInstance serviceInstance : device.servicesByType.values()){

            // Skip this very own instance
            if (serviceInstance.serviceUuid.equalsIgnoreCase(currentService.serviceUuid))
            {
                continue;
            }
            else if (!serviceInstance.ipAddress.equalsIgnoreCase(currentService.ipAddress))
            {
                // This service does NOT belong to the same IP address as others
                // Invalidate it and take over the current service's map ID and IP address
                serviceInstance.setStatusInvalid();
                serviceInstance.internalMapId = currentService.internalMapId;
                // Taking over the IP keeps the IP check in areIdsConsistent passing for this
                // device.
                serviceInstance.ipAddress = currentService.ipAddress;
                // Trigger a store
                storageDirty = true;
            }
            else if (currentService.isStatusOn() && (serviceInstance.isStatusOff() || (serviceInstance.isStatusVerifying())))
            {
                // CurrentService is ON whereas ServiceInstance is OFF or verifying
                // FAST POWER ON CASE: turn the other service ON right away
                serviceInstance.setStatusOn();

                if (!verboseLogging || currentService.serviceType ==  verboseServiceType)
                    Logger.v(TAG, "Fast turn on for device=" + currentService.serviceInfo.friendlyName
                            + " | ST=" + serviceInstance.serviceType.toString()
                            + " due to ST=" + currentService.serviceType.toString());

            }
            else if (currentService.isStatusOff() && serviceInstance.isStatusOn())
            {
                // CurrentService is OFF whereas ServiceInstance is ON, so verify it again
                serviceInstance.setStatusVerifying();
            }
        }
    }

    /**
     * Updates the Device instance with information from all services
     *
     * @param currentUpdatedDeviceInstance Instance of the device that is being affected
     */
    @SuppressWarnings("ConstantConditions")
    public final void updateDeviceInstance(Device currentUpdatedDeviceInstance)
    {
        // The outcome depends on presence and type. A present device is re-keyed to its current
        // map ID, while an absent one reverts to its storage map ID. UNKNOWN devices and devices
        // without required services are never passed to updateAllowedDevices.
        if (!verboseLogging || currentUpdatedDeviceInstance.deviceType ==  verboseDeviceType)
            Logger.v(TAG, "START updateDeviceInstance");

        // Figure out the current VerifyStatus of the device itself
        currentUpdatedDeviceInstance.refreshState();
        currentUpdatedDeviceInstance.updateStatus();

        if (currentUpdatedDeviceInstance.isPresent())
        {
            // The map ID switch runs before the type checks, so devices of UNKNOWN type are
            // re-keyed too.
            updateMapIdForOnDevice(currentUpdatedDeviceInstance);
            if (ScreenType2.UNKNOWN == currentUpdatedDeviceInstance.getDeviceType())
            {
                // Don't set required services if we are an unknown device
                if (BelsarioContext.getInstance().isActive())
                    MetricsLogger.logDevice(currentUpdatedDeviceInstance);
            }
            else
            {
                if (!verboseLogging || currentUpdatedDeviceInstance.deviceType == verboseDeviceType)
                    Logger.v(TAG, "UpdateDeviceInstance: for " + currentUpdatedDeviceInstance.describe());

                if (currentUpdatedDeviceInstance.hasRequiredServices())
                {
                    if (!verboseLogging || currentUpdatedDeviceInstance.deviceType == verboseDeviceType)
                        Logger.v(TAG, "UpdateDeviceInstance: hasRequiredServices=true");

                    currentUpdatedDeviceInstance.ensureRequiredServices();

                    if (currentUpdatedDeviceInstance.requiredServicesAreValid())
                    {
                        if (!verboseLogging || currentUpdatedDeviceInstance.deviceType == verboseDeviceType)
                            Logger.v(TAG, "UpdateDeviceInstance: requiredServicesAreValid=true");

                        // Sync up the Required Service's verification status
                        currentUpdatedDeviceInstance.finalizeServices();

                        if (BelsarioContext.getInstance().isActive())
                        {
                            boolean controllerActive = currentUpdatedDeviceInstance.configureController();
                            // Metrics are logged only while setupAttempts is at most 3, so a
                            // device that keeps retrying stops producing metric entries.
                            if (currentUpdatedDeviceInstance.setupAttempts <= 3){
                                MetricsLogger.logDevice(currentUpdatedDeviceInstance);
                            }
                            if (!controllerActive)
                            {
                                if (currentUpdatedDeviceInstance.deviceType == verboseDeviceType)
                                    Logger.v(TAG, "updateDeviceInstance: setController returned false");
                                // Returning here keeps the device out of allowedDevices on this
                                // pass. pushFoundDevicesToAllowed runs updateDeviceInstance again
                                // for every device.
                                return;
                            }
                        }
                    }
                    else
                    {
                        // Required services are not valid; turn off the device
                        stopDevice(currentUpdatedDeviceInstance);
                    }
                    // Push the device to the allowed devices
                    if (BelsarioContext.getInstance().isActive())
                    {
                        if (!verboseLogging || currentUpdatedDeviceInstance.deviceType == verboseDeviceType)
                            Logger.v(TAG, "updateDeviceInstance: adding to allowed devices");
                        updateAllowedDevices(currentUpdatedDeviceInstance);
                    }
                }
            }
        }
        else
        {
            updateMapIdForOffDevice(currentUpdatedDeviceInstance);
            if (ScreenType2.UNKNOWN != currentUpdatedDeviceInstance.getDeviceType())
            {
                if (currentUpdatedDeviceInstance.hasRequiredServices())
                {
                    currentUpdatedDeviceInstance.ensureRequiredServices();
                    stopDevice(currentUpdatedDeviceInstance);
                    if (BelsarioContext.getInstance().isActive())
                        updateAllowedDevices(currentUpdatedDeviceInstance);
                }
            }
        }

        Logger.v(TAG, "END updateDeviceInstance");
    }

    /**
     * Turns off the device and releases resources
     */
    public final void stopDevice(Device device)
    {
        // The device is turned off before its resources are released, the same order used when a
        // collision is resolved.
        device.turnOff();
        device.releaseResources();
    }

    /**
    * Removes all instances of this device
    */
    public final void removeDevice(Device device){
        // The device is removed by its current mapId and its services by UUID. Its own
        // servicesByType map is left intact.
        allowedDevices.remove(device);
        devicesByMapId.remove(device.mapId);
        for(SsdpInstance serviceInstance : device.servicesByType.values()){
            servicesById.remove(serviceInstance.serviceUuid);
        }
    }
    // ****************************************************************************************************************
    // MAP ID RELATED
    // ****************************************************************************************************************

    /**
     * Update the stored Id in the hashtable as well as in corresponding variable
     */
    public final void updateMapIdForOnDevice(Device device)
    {
        if(!verboseLogging || device.deviceType == verboseDeviceType)
            Logger.v(TAG, "IN updateMapIdForDeviceNotOff");

        // Inconsistent IDs are only logged, and the re-keying continues regardless.
        if (!areIdsConsistent(device))
        {
            Logger.d(TAG, "SHOULD NOT HAPPEN - inconsistent IDs");
        }

        // Remove from the deviceByMapId dictionary IF-ONLY the current mapID is NOT the same as IP address
        if(!device.mapId.equalsIgnoreCase(device.ipAddress) && devicesByMapId.containsKey(device.mapId)){
            devicesByMapId.remove(device.mapId);
        }

        // Reset the mapId to the same for all services so that all services synchronize
        device.refreshMapIds();
        for(SsdpInstance instance : device.servicesByType.values()){
            instance.useIpAsInternalMapId();
        }

        // After the re-keying, this lookup has three outcomes. If no entry exists, this device is
        // stored. If the entry is this same device, nothing changes. If another device holds the
        // key, that device is turned off, its services are invalidated, its resources are released
        // and it is reverted to its storage map ID before this device takes the key.
        Device dummyDevice = devicesByMapId.get(device.mapId);
        if (dummyDevice == null)
            // First device with this map ID, so save it
            devicesByMapId.put(device.mapId, device);
        else if (dummyDevice != device) {
            if (!verboseLogging || device.deviceType == verboseDeviceType)
                Logger.v(TAG, "Dealing with collision by turning off device");
            // Deal with collision: turn off the other device and invalidate its services
            dummyDevice.turnOff();
            for(SsdpInstance serviceInstance : dummyDevice.servicesByType.values()){
                serviceInstance.setStatusInvalid();
            }
            dummyDevice.releaseResources();
            // handle turn off state of dummy device
            updateMapIdForOffDevice(dummyDevice);
            if (BelsarioContext.getInstance().isActive())
                updateAllowedDevices(dummyDevice);

            // This put has to come after updateMapIdForOffDevice. That call removes the shared key
            // while moving the other device, so putting this device first would let the removal
            // undo it. If the other device already sat under its storage ID, nothing was moved,
            // and this put simply replaces its entry.
            devicesByMapId.put(device.mapId, device);
        }
    }

    /**
     * Reverts the device's map ID to its storage map ID
     */
    public final void updateMapIdForOffDevice(Device device)
    {
        if (!verboseLogging || device.deviceType ==  verboseDeviceType)
            Logger.v(TAG, "IN updateMapIdForDeviceOff ");

        // The comparison ignores case. For example, "smi_u1" against "SMI_u1" counts as equal, and
        // nothing is moved.
        if (!device.mapId.equalsIgnoreCase(device.storageMapId))
        {
            // Revert back to the storage ID
            devicesByMapId.remove(device.mapId);
            device.mapId = device.storageMapId;
            for (SsdpInstance instance : device.servicesByType.values())
                instance.internalMapId = instance.storageMapId;
            // The device is re-put under its storage ID, and this replaces any other device
            // already stored there.
            devicesByMapId.put(device.mapId, device);
        }
    }

    /**
     * Sorts a copy of the allowed devices on the UI thread and broadcasts a device cache change
     */
    public final void broadcastDeviceCacheChanged(final Device onOffDevice)
    {
        // allowedDevices is copied on the calling thread. The UI-thread sort therefore works on a
        // fixed snapshot, and later adds or removes do not change it.
        ArrayList<Device> capturedDevices = new ArrayList<Device>(allowedDevices);
        final ArrayList<Device> devices = capturedDevices;

        AsyncManager.runOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                sortedDevices = devices;
                try
                {
                    // Sorting requires Device to be comparable. Any exception is logged and the
                    // broadcast is still sent with the list in its unsorted order.
                    Collections.sort(sortedDevices);
                }
                catch (Exception ex)
                {
                    // Sorting failures are logged rather than thrown
                    Logger.w(TAG, ex.getLocalizedMessage());
                }
                Intent intent = new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED");

                // Clears from reset and clearAll pass null, so their broadcast carries no device
                // ID.
                if (onOffDevice != null)
                    intent.putExtra("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID", onOffDevice.deviceId);

                LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).sendBroadcast(intent);

            }
        });

    }

    // ****************************************************************************************************************
    // HELPER METHODS
    // ****************************************************************************************************************

    /**
     * Checks consistency between various components of this object
     *
     * @return True if all IDs are consistent and False otherwise
     */
    public final boolean areIdsConsistent(Device device)
    {
        // IDs are compared case-insensitively. A device with no services is consistent.
        String deviceMapId = device.storageMapId;
        String deviceIp = device.ipAddress;

        for(SsdpInstance instance : device.servicesByType.values()){

            if (!instance.storageMapId.equalsIgnoreCase(deviceMapId))
                return false;

            if (!instance.ipAddress.equalsIgnoreCase(deviceIp))
                return false;
        }
        return true;
    }

    /**
     * Determine if this change should trigger a discoverable device update
     */
    @SuppressWarnings("RedundantIfStatement")
    public final boolean isRequiredServiceUpdate2(SsdpInstance serviceInstance)
    {
        // This returns false for services of UNKNOWN type and for BAD_DEVICE devices, and true for
        // devices of UNKNOWN type. Otherwise, the result depends on whether the device type
        // supports the service's platform.
        PlatformType serviceType = serviceInstance.serviceType;

        if (serviceType == PlatformType.UNKNOWN)
        {
            Logger.w(TAG, "Should not happen! Received service update with unknown type!");
            return false;
        }

        ScreenType2 deviceType = serviceInstance.getDeviceType();
        if (deviceType.equals(ScreenType2.BAD_DEVICE))
        {
            // Services of known bad devices are discarded
            Logger.w(TAG, "Discarding service with BAD_DEVICE type: " + serviceInstance.formatRowLong());
            return false;
        }

        if (deviceType != ScreenType2.UNKNOWN)
        {
            boolean found = deviceType.supportsPlatform(serviceType);

            if (!found)
            {
                if (!verboseLogging || serviceInstance.serviceType ==  verboseServiceType)
                {
                    Logger.v(TAG, "Found a service not really required:" + serviceInstance.friendlyName + " "
                            + serviceInstance.manufacturer + " "
                            + serviceInstance.ipAddress);

                    Logger.v(TAG, "Found a service not really required: DEV=" + deviceType + " SERV=" + serviceType);
                }
            }
            return found;
        }
        else
        {
            Logger.w(TAG, "isRequiredServiceUpdate() - = " + serviceInstance.friendlyName + " - " + serviceType);
            return true;
        }
    }

    // ****************************************************************************************************************
    // STORAGE related
    // ****************************************************************************************************************

    public final void readStoredServices()
    {
        // Storage is keyed by BSSID, so we only need to do something if BSSID is available
        if(!isBssidAvailable()){
            Logger.w(TAG, "Unable to read stored services, BSSID is unavailable");
            return;
        }

        Logger.d("BelsarioStorage", "=== Begin ReadServices: BSSID = + " + networkId + " ===");

        ArrayList<PlatformType> serviceTypes = PreferenceStore.getBssidSavedServices(networkId);
        ArrayList<String> serviceJsons = PreferenceStore.getBssidSavedServiceDetails(networkId);

        if ((serviceTypes != null) && (serviceJsons != null))
        {
            for (int i = 0; i < serviceTypes.size(); i++)
            {
                SsdpInstance serviceInstance = null;
                // The two stored lists are read in parallel by index, with serviceTypes deciding
                // the count. Only three service kinds are rebuilt, and others are logged and
                // skipped.
                PlatformType serviceType = serviceTypes.get(i);
                String serviceJson = serviceJsons.get(i);

                if (serviceType.isSsdp())
                    serviceInstance = new SsdpInstance2();
                else if (serviceType == PlatformType.SAMSUNG_MSF)
                    serviceInstance = new SamsungMsfInstance();
                else if (serviceType == PlatformType.GOOGLECAST)
                    serviceInstance = new GoogleCastDevice();

                if (serviceInstance == null)
                {
                    Logger.d("BelsarioStorage", "SHOULD NOT HAPPEN -- null instance");
                }
                else
                {
                    serviceInstance.readJsonString(serviceJson);
                    serviceInstance.resetActiveTimer();

                    // Stored services of a type that is no longer supported are invalidated
                    if (!serviceInstance.serviceType.isSupported())
                        serviceInstance.setStatusInvalid();

                    serviceInstance.useStorageMapIdAsInternal();
                    Logger.v("BelsarioStorage", "Recovered service (" + i + ")\n" + serviceInstance.formatRowLong());
                    // The age check allows 30 days, which is 30 × 86,400,000 = 2,592,000,000 ms.
                    if (serviceInstance.getAgeMillis() <= (30L * DateUtils.DAY_IN_MILLIS))
                        updateService(serviceInstance, true);
                    else
                        Logger.w("BelsarioStorage", "Ignoring service older than 60 days!" + serviceInstance.formatRowLong());
                }
            }
        }

        Logger.d("BelsarioStorage", "=== End ReadServices: BSSID = + " + networkId + " ===");
    }

    /**
     * This always returns false. As a result, readStoredServices and storeServices stop at their
     * first check, and storeCount stays at 0.
     */
    @SuppressWarnings("SameReturnValue")
    public final boolean isBssidAvailable(){
        // BSSID is never available here
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Cache Policy
    //   Determines if this device should be store in the cache
    // -------------------------------------------------------------------------------------------

    public final boolean shouldStoreDevice(Device d)
    {
        // No device is stored
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // PUBLIC METHODS - START
    // ------------------------------------------------------------------------------------------

    public void initialize()
    {
        // initialized must be true before stored services are read, because updateService ignores
        // every update while it is false.
        this.initialized = true;
        networkId = Environment.getNetworkManager().getDefaultNetworkId();
        Logger.v(TAG, "["+networkId+"]" + " Device Cache Initializing");
        readStoredServices();
        Logger.v(TAG, "[" + networkId + "]" + " Logging state after initial read of stored services");
        dumpState();
    }

    public void reset()
    {
        // Unlike clearAll, reset clears initialized, so updates are dropped until initialize runs
        // again, and it does not call storeServices.
        this.initialized = false;
        this.networkId = "";
        servicesById.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        sortedDevices.clear();
        broadcastDeviceCacheChanged(null);
    }

    public void clearAll()
    {
        Logger.v(TAG, "Clearing all devices and services and storage!");

        servicesById.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        sortedDevices.clear();

        broadcastDeviceCacheChanged(null);
        storeServices();
    }

    public Collection<Device> getDevices()
    {
        // This is the live values view of the ConcurrentHashMap. It reflects later puts and
        // removes, its iteration is weakly consistent, and removing through it removes from the
        // cache.
        return devicesByMapId.values();
    }

    public int getDeviceCount()
    {
        return devicesByMapId.size();
    }

    /**
     * Returns the sorted list of allowed devices
     */
    public ArrayList<Device> getSortedDevices()
    {
        // This returns the field itself. broadcastDeviceCacheChanged later replaces the field with
        // a new list, so a caller holding this reference keeps the older list.
        return sortedDevices;
    }

    public int getSortedDeviceCount()
    {
        return sortedDevices.size();
    }

    /**
     * Refreshes the cached service matching the discovered service
     * @param discoverService the discovered service
     * @return true if the cached service is the same device with the same ON or OFF status
     */
    public boolean updateExistingService(SsdpInstance discoverService){
        // A cache hit is always marked not in use. The method returns true only when the two
        // services are the same device and are both ON or both OFF; a missing UUID or any other
        // status returns false.
        SsdpInstance cacheService = this.servicesById.get(discoverService.serviceUuid);
        if (cacheService != null) {
            cacheService.markNotInUse();
            boolean isSameDevice = cacheService.isSameDevice(discoverService);
            if (discoverService.isStatusOn()
                    && cacheService.isStatusOn()
                    && isSameDevice) {
                // Same device, ON in the cache and in discovery:
                // update the cached service to give it an updated timestamp
                cacheService.resetCreatedTime();
                return true;
            } else if (discoverService.isStatusOff()
                    && cacheService.isStatusOff()
                    && isSameDevice) {
                // Same device, OFF in the cache and in discovery
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    public int countServicesOfType(PlatformType serviceType) {
        int count = 0;
        for (SsdpInstance service : this.servicesById.values()) {
            if (service.serviceType == serviceType) {
                count++;
            }
        }
        return count;
    }

    /** Check if same type of services have achieved their service limit (defaults to 10 )
     *
     * @param serviceType service type to check against
     * @return true if the limit has been reached
     */
    public boolean isServiceLimitReached(PlatformType serviceType) {
        // Only WAN_DEVICE and WIFI_DEVICE services are limited. The limit comes from feature
        // config, defaulting to 10. With a limit of 10 and 10 services of that type cached, this
        // returns true, so CASE 1 accepts at most 10 per type.
        String limitKey;
        if (serviceType == PlatformType.WAN_DEVICE) {
            limitKey = "discoveryModule.cache.wanServicesLimit";
        } else if (serviceType == PlatformType.WIFI_DEVICE) {
            limitKey = "discoveryModule.cache.wifiServicesLimit";
        } else {
            return false;
        }

        long limit = ConfigManager.getInstance().getFeatureIntegerConfig(limitKey, 10);
        int count;
        if ((count = countServicesOfType(serviceType)) >= limit) {
            Logger.w(TAG, "Service type limit reached for " + serviceType + " with " + count);
            return true;
        }
        return false;
    }

    public void updateService(SsdpInstance serviceInstance, boolean isServiceFromStorage)
    {
        if (!verboseLogging || serviceInstance.serviceType ==  verboseServiceType)
            Logger.v(TAG, "updateService" + (isServiceFromStorage ? " from storage = " : " from discovery = ") + serviceInstance.formatRowShort());

        if (!this.initialized)
        {
            if (!verboseLogging || serviceInstance.serviceType ==  verboseServiceType)
                Logger.v(TAG, "Skipping service update, DeviceCache is not initialized!");
            return;
        }

        // A discovered ON service is expected to have internalMapId equal to ipAddress. A mismatch
        // is only logged, and processing continues.
        if (!isServiceFromStorage && serviceInstance.isStatusOn() && !serviceInstance.ipAddress.equals(serviceInstance.internalMapId))
        {
            Logger.e(TAG, "Trying to update device cache with the service instance whose internalIP and deviceMapID are not same");
            Logger.wtf();
        }

        // Discovered services that are not required are filtered out
        if (!isServiceFromStorage && !isRequiredServiceUpdate2(serviceInstance))
        {
            if (!verboseLogging || serviceInstance.serviceType ==  verboseServiceType)
            {
                Logger.v(TAG, "Filtering out service that is not required -"
                        + serviceInstance.friendlyName + " "
                        + serviceInstance.ipAddress + " "
                        + serviceInstance.serviceType
                );
            }
            return;
        }

        // Check against the list of known services
        SsdpInstance dupCheckedMaybe = this.servicesById.get(serviceInstance.serviceUuid);

        // storageDirty is reset on every update. It is set again only by a new attachment, a full
        // copy from a changed device, or a sibling invalidation in updateOtherServices, and it is
        // read only at the end of this method.
        this.storageDirty = false;

        if (dupCheckedMaybe == null)
        {
            // *********************************************************************************************************
            // CASE 1: Unique serviceInstance UUID. (Really does not mean this is a unique Device)
            // *********************************************************************************************************

            // Check here whether we hit the limit
            if (isServiceLimitReached(serviceInstance.serviceType)) {
                Logger.w(TAG, "TOO MANY SERVICES: dropping service update due to limit on total services " + serviceInstance);
                return;
            }

            serviceInstance.markNotInUse();

            if (!isServiceFromStorage)
            {
                VerifyState servInstState = serviceInstance.status;

                // New services from discovery must not be OFF or INVALID. Services restored from
                // storage skip this check and may arrive with any status.
                if (VerifyState.OFF == servInstState || VerifyState.INVALID == servInstState)
                {
                    // Received service update with OFF/INVALID status for new service
                    Logger.w(TAG, "SHOULD NOT HAPPEN: Received service update with OFF/INVALID status for new service!");
                    return;
                }
            }

            // ADD PROCEDURE
            Logger.v(TAG, "Adding new service = " + serviceInstance.formatRowShort());
            boolean status = createOrAttachToDevice(serviceInstance);

            // A failed attachment returns before the sibling and device phases, and nothing is
            // stored.
            if (!status)
                // The service could not be attached to a device
                return;

            // New service addition triggers store
            this.storageDirty = true;
        }
        else
        {
            // *********************************************************************************************************
            // CASE 2: Duplicate service UUID!
            // *********************************************************************************************************

            dupCheckedMaybe.markNotInUse();

            // Same UUID, but no longer the same device
            if (!dupCheckedMaybe.isSameDevice(serviceInstance))
            {
                VerifyState servInstState = serviceInstance.status;

                if (servInstState == VerifyState.OFF || servInstState == VerifyState.INVALID)
                {
                    if (!verboseLogging || serviceInstance.serviceType ==  verboseServiceType)
                        Logger.v(TAG, "Turning off service = " + dupCheckedMaybe.formatRowShort());
                    dupCheckedMaybe.status = serviceInstance.status;
                }
                else
                {
                    if (!verboseLogging || serviceInstance.serviceType ==  verboseServiceType)
                        Logger.v(TAG, "Updating existing service [" + dupCheckedMaybe.formatRowShort() + "] with  new service: [" + serviceInstance.formatRowShort() + "]");

                    if (!dupCheckedMaybe.friendlyName.equalsIgnoreCase(serviceInstance.friendlyName))
                    {
                        Logger.v(TAG, "SHOULD NOT HAPPEN!");
                        Logger.v(TAG, dupCheckedMaybe.toDetailedString());
                        Logger.v(TAG, serviceInstance.toDetailedString());
                    }

                    // Keep the storage map ID across the copy
                    String storageId = dupCheckedMaybe.storageMapId;

                    if (dupCheckedMaybe instanceof GoogleCastDevice
                            && serviceInstance instanceof GoogleCastDevice)
                    {
                        GoogleCastDevice dup = (GoogleCastDevice) dupCheckedMaybe;
                        GoogleCastDevice service = (GoogleCastDevice) serviceInstance;
                        dup.copyFrom(service);
                    }
                    else if (dupCheckedMaybe instanceof SsdpInstance2
                            && serviceInstance instanceof SsdpInstance2)
                    {
                        SsdpInstance2 dup = (SsdpInstance2) dupCheckedMaybe;
                        SsdpInstance2 service = (SsdpInstance2) serviceInstance;
                        dup.copyFrom(service);
                    }
                    else if (dupCheckedMaybe instanceof SamsungMsfInstance
                            && serviceInstance instanceof SamsungMsfInstance)
                    {
                        SamsungMsfInstance dup = (SamsungMsfInstance) dupCheckedMaybe;
                        SamsungMsfInstance service = (SamsungMsfInstance) serviceInstance;
                        dup.copyFrom(service);
                    }
                    else
                    {
                        // Mismatched concrete classes return without any change, so both status
                        // and storage stay as they were.
                        Logger.d(TAG, "SHOULD NOT HAPPEN - unknown service type");
                        return;
                    }
                    dupCheckedMaybe.storageMapId = storageId;
                    dupCheckedMaybe.resetCreatedTime();

                    // Duplicated service update triggers store
                    this.storageDirty = true;
                }
            }
            else
            {
                // update the google cast route or session info
                if (dupCheckedMaybe instanceof GoogleCastDevice
                        && serviceInstance instanceof GoogleCastDevice)
                {
                    GoogleCastDevice dup = (GoogleCastDevice) dupCheckedMaybe;
                    GoogleCastDevice gdev = (GoogleCastDevice) serviceInstance;
                    dup.routeInfo = gdev.routeInfo;
                    dup.castDevice = gdev.castDevice;
                }

                // Update with the latest service state
                if (dupCheckedMaybe.status == serviceInstance.status)
                {
                    // Status did not change
                    Logger.w(TAG, "Received unnecessary service update!");
                    dumpState();
                    return;
                }

                dupCheckedMaybe.status = serviceInstance.status;

                // serviceInstance status
                VerifyState dupCheckedServInstState = serviceInstance.status;

                if (VerifyState.ON == dupCheckedServInstState)
                {
                    dupCheckedMaybe.resetCreatedTime();
                }
            }

            // From here on, the cached instance is used, and the incoming object is no longer
            // referenced.
            serviceInstance = dupCheckedMaybe;

            // Only duplicates can lack a device here. New services get serviceInfo from
            // createOrAttachToDevice before reaching this point.
            if (serviceInstance.serviceInfo == null)
            {
                Logger.w(TAG, "SHOULD NOT HAPPEN: null pointer for service.mDeviceInstance!");
                return;
            }
        }

        // UPDATE SISTER SERVICES: pass this service's state on to the other services of its device
        updateOtherServices(serviceInstance);

        // DEVICE UPDATE PHASE
        updateDeviceInstance(serviceInstance.serviceInfo);

        // Store discovered changes
        if (storageDirty && !isServiceFromStorage)
            storeServices();
    }

    public void pushFoundDevicesToAllowed()
    {
        Logger.v(TAG, "START: Pushing found devices to allowed devices");
        // The values are copied into a list first because updateDeviceInstance removes and re-puts
        // map entries while re-keying. Iterating the snapshot processes each device present at the
        // start exactly once.
        Collection<Device> v = devicesByMapId.values();
        ArrayList<Device> tmp = new ArrayList<Device>();
        for (Device device : v)
        {
            tmp.add(device);
        }

        for (Device device : tmp)
        {
            updateDeviceInstance(device);
        }
        Logger.v(TAG, "END: Pushing found devices to allowed devices");
    }

    // ********************************************************************************
    // Helper Methods
    // ********************************************************************************

    @VisibleForTesting
    public void updateAllowedDevices(Device device)
    {
        // Eligible devices are removed when allowed by default and not stored,
        // otherwise added to the allowed devices; either way the change is broadcast
        if (device.isEligible())
        {
            // shouldStoreDevice always returns false, so every eligible device that is allowed by
            // default is removed from all maps here. Other eligible devices are added once, since
            // the contains check prevents duplicates. Only eligible devices trigger a broadcast,
            // while the state is dumped on every call.
            if (device.isAllowedByDefault() && !shouldStoreDevice(device)){
                removeDevice(device);
            }
            else if (!allowedDevices.contains(device))
            {
                allowedDevices.add(device);
            }

            broadcastDeviceCacheChanged(device);
        }
        dumpState();
    }

    public void storeServices()
    {
        // Storage is keyed by BSSID, so we only need to do something if BSSID is available
        if (!isBssidAvailable()){
            Logger.w(TAG, "Unable to store services, BSSID is unavailable");
            return;
        }

        Logger.d("BelsarioStorage", "=== Begin StoreServices [" + (++storeCount) + "]  BSSID = " + networkId + "===");

        // Both maps are keyed by serviceUuid, one holding each service's JSON and the other its
        // type name.
        HashMap<String, String> jsonStrings = new HashMap<String, String>();
        HashMap<String, String> serviceTypes = new HashMap<String, String>();

        for (Device device : devicesByMapId.values())
        {
            if (shouldStoreDevice(device))
            {
                Logger.d("BelsarioStorage", "SAVING device : " + device.deviceType.toString() + " | "
                        + device.friendlyName + " | " + device.storageMapId);

                for (SsdpInstance s : device.servicesByType.values())
                {
                    String json = s.toJsonString();
                    jsonStrings.put(s.serviceUuid, json);
                    serviceTypes.put(s.serviceUuid, s.serviceType.toString());
                    Logger.d("BelsarioStorage", "SAVING service: " + s.serviceType.toString() + " | " + s.storageMapId);
                }
            }
            else
            {
                Logger.d("BelsarioStorage", "SKIPPING device : " + device.deviceType.toString() + " | "
                        + device.friendlyName + " | " + device.storageMapId);
            }
        }

        PreferenceStore.saveBssidServices(networkId, jsonStrings, serviceTypes);
        Logger.d("BelsarioStorage", "=== End StoreServices [" + (storeCount) + "]  BSSID = " + networkId + "===");
    }

    /**
     * Logs the state of the device cache
     */
    public void dumpState()
    {
        Logger.i(TAG, "=================================");
        Logger.i(TAG, "Device Cache: " + "SDKActive=" + BelsarioContext.getInstance().isActive());
        Logger.i(TAG, "=================================");

        String format = "%-2s %-3s %-20s %-12s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n";

        Logger.i(TAG, String.format(format, "#", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS",
                "STORAGE ID", "MAP ID", "Service UUID"));

        Logger.i(TAG, "-----------------------------------------------------------------");
        Logger.i(TAG, "Services (" + servicesById.size() + ")");
        Logger.i(TAG, "-----------------------------------------------------------------");

        int i = 0;
        for (SsdpInstance instance : servicesById.values())
        {
            // Rows are numbered with at least two digits, so 1 becomes "01", and past 99 the
            // numbers widen.
            Logger.i(TAG, String.format("%02d %s", ++i, instance.formatRowLong()));
        }

        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "All Devices (" + devicesByMapId.size() + ")");
        Logger.i(TAG, "---------------------------------");

        i = 0;
        for (Device device : devicesByMapId.values())
        {
            Logger.i(TAG, String.format("%02d %s", ++i, device.formatRowLong()));
        }

        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "Allowed Devices (" + allowedDevices.size() + ")");
        Logger.i(TAG, "---------------------------------");

        i = 0;
        for (Device device : allowedDevices)
        {
            Logger.i(TAG, String.format("%02d %s", ++i, device.formatRowLong()));
        }

        Logger.i(TAG, "=================================");
        Logger.i(TAG, "\n");

        // Performance table of the allowed devices
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "Device Cache Performance (" + allowedDevices.size() + ")");
        Logger.i("PerformanceTesting", "---------------------------------------------------------");

        String formatTable = "%-3s %-20s %-8s %-8s %-8s %-8s %-12s %-12s\n";

        Logger.i("PerformanceTesting", String.format(formatTable, "STA", "FRIENDLY NAME", "T2ON_W", "T2ON_S", "T2OFF_W", "T2OFF_S", "T2OFF_BELKIN", "T2ON_BELKIN"));
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        for (Device device : allowedDevices)
        {
            Logger.i("PerformanceTesting", device.formatRowShort());
        }

        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "\n");
    }
}
