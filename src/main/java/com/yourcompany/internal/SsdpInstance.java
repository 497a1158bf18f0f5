/*
 * Holds the descriptive fields of one discovered network service, together with a verification
 * status, creation and activity timestamps and an in-use flag. The no-arg constructor runs reset
 * to fill every string with the UNKNOWN_VALUE placeholder, while the copy constructor goes through
 * copyFrom instead. Identity is the describe string, compared case-insensitively by isSameDevice.
 * toJson and readJson round-trip most descriptive fields but not internalMapId, status,
 * timestamps, inUse or serviceInfo, so after readJson internalMapId keeps its previous value until
 * useIpAsInternalMapId or useStorageMapIdAsInternal is called. The formatRow methods and
 * toDetailedString render the same fields as text for logging.
 */
package com.yourcompany.internal;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Represents an instance of an ssdp service. <br/> Generally speaking, such instances
 * represent the device providing the service.
 *
 */
public class SsdpInstance {

    /**
     * Tag passed to Logger.w by the JSON conversion methods.
     */
    public static final String LOG_TAG = "jb";

    // Keys for JSON format processing
    public static final String SERVICE_TYPE_KEY = "serviceType";
    public static final String SERVICE_UUID_KEY = "serviceUUID";
    public static final String INTERNAL_IP_KEY = "internalIP";
    public static final String STORAGE_MAP_ID_KEY = "storageMapId";
    public static final String IDFA_KEY = "idfa";
    public static final String FRIENDLY_NAME_KEY = "friendlyName";
    public static final String SERIAL_NUMBER_KEY = "serialNumber";
    public static final String DEVICE_ID_KEY = "deviceID";
    public static final String DEVICE_SERVICE_TYPE_KEY = "deviceServiceType";
    public static final String DEVICE_VERSION_KEY = "deviceVersion";
    public static final String MODEL_NAME_KEY = "modelName";
    public static final String MODEL_NUMBER_KEY = "modelNumber";
    public static final String MODEL_DESCRIPTION_KEY = "modelDescription";
    public static final String MANUFACTURER_KEY = "manufacturer";
    public static final String WIFI_SSID_KEY = "wifiSSID";
    public static final String WIFI_BSSID_KEY = "wifiBSSID";
    public static final String WIFI_MAC_KEY = "wifiMAC";
    public static final String ETH_MAC_KEY = "ethMAC";
    public static final String IS_ON_LOCAL_NETWORK_KEY = "isOnLocalNetwork";
    public static final String HAS_IPV6_KEY = "hasIPv6";
    public static final String MAC_KEY = "mac";
    public static final String MODEL_DETAILS_KEY = "modelDetails";
    public static final String LAST_ACTIVE_TIME_KEY = "lastActiveTime";
    /**
     * Not final: reset and readJson read it each time they run, so reassigning it changes the
     * placeholder for later resets but not for values already stored.
     */
    public static String UNKNOWN_VALUE = "UNKNOWN";
    /**
     * First part of describe and written to JSON through its toString; readJson parses it back
     * with PlatformType.valueOf, so the round trip only works while toString returns the
     * constant's name.
     */
    public PlatformType serviceType;

    public String serviceUuid;

    public String macAddress;

    /**
     * getIpPrefix strips anything after a hyphen here; in JSON this field is stored under the
     * internalIP key.
     */
    public String ipAddress;

    /** ID that is persisted with the instance in its JSON form. */
    public String storageMapId;

    /**
     * ID used to map this instance internally; can be taken from the ipAddress or the storageMapId.
     */
    public String internalMapId;

    /**
     * Written to and read from JSON under the idfa key.
     */
    public String advertisingId;

    // Attributes of the Ssdp Message
    public String friendlyName;

    public String modelName;

    public String manufacturer;

    public String serialNumber;

    public String deviceId;

    public String deviceServiceType;

    public String deviceVersion;

    public String modelNumber;

    public String modelDescription;

    public String wifiSsid;

    public String wifiBssid;

    public String wifiMac;

    public String ethMac;

    public Boolean onLocalNetwork;

    public Boolean ipv6Supported;

    public String modelDetails;

    /**
     * Not copied by copyFrom and not stored in JSON; reset clears it to null.
     */
    public Device serviceInfo;

    public VerifyState status;

    /**
     * Wall-clock millis from System.currentTimeMillis, set by reset and carried over by copyFrom,
     * so a copy reports the source's age rather than its own.
     */
    public long createdTime;

    /**
     * Set to -1 by resetActiveTimer to mean never active; getIdleMillis does not treat that value
     * specially.
     */
    public long lastActiveTime;

    /**
     * Independent of lastActiveTime: markActive does not set it, and within this class only
     * resetActiveTimer and markNotInUse clear it.
     */
    public boolean inUse;

    // -------------------------------------------------------------------------
    // Constructor(s)
    // -------------------------------------------------------------------------

    public SsdpInstance() {
        // After reset a fresh instance has placeholder strings, status ON, createdTime set to now
        // and lastActiveTime -1.
        reset();
    }

    public SsdpInstance(SsdpInstance another) {
        // Skips reset, so serviceInfo and inUse, which copyFrom leaves alone, start as null and
        // false, and createdTime is the source's value instead of now; another must not be null.
        copyFrom(another);
    }

    // -------------------------------------------------------------------------
    // Member Functions
    // -------------------------------------------------------------------------

    public void reset() {
        // The two map ids become empty strings rather than UNKNOWN_VALUE, and that empty value is
        // what describe and the formatRow methods print until one of the use...MapId methods runs.
        this.serviceType = PlatformType.UNKNOWN;
        this.serviceUuid = SsdpInstance.UNKNOWN_VALUE;
        this.ipAddress = SsdpInstance.UNKNOWN_VALUE;
        this.internalMapId = "";
        this.storageMapId = "";
        this.advertisingId = SsdpInstance.UNKNOWN_VALUE;
        this.friendlyName = SsdpInstance.UNKNOWN_VALUE;
        this.serialNumber = SsdpInstance.UNKNOWN_VALUE;
        this.deviceId = SsdpInstance.UNKNOWN_VALUE;
        this.deviceServiceType = SsdpInstance.UNKNOWN_VALUE;
        this.deviceVersion = SsdpInstance.UNKNOWN_VALUE;
        this.modelName = SsdpInstance.UNKNOWN_VALUE;
        this.modelNumber = SsdpInstance.UNKNOWN_VALUE;
        this.modelDescription = SsdpInstance.UNKNOWN_VALUE;
        this.manufacturer = SsdpInstance.UNKNOWN_VALUE;
        this.wifiSsid = SsdpInstance.UNKNOWN_VALUE;
        this.wifiBssid = SsdpInstance.UNKNOWN_VALUE;
        this.wifiMac = SsdpInstance.UNKNOWN_VALUE;
        this.ethMac = SsdpInstance.UNKNOWN_VALUE;
        this.onLocalNetwork = true;
        this.ipv6Supported = false;
        this.macAddress = SsdpInstance.UNKNOWN_VALUE;
        this.modelDetails = SsdpInstance.UNKNOWN_VALUE;
        this.status = VerifyState.ON;

        // Timers are reset after the fields, so a reset instance reports an age near zero and an
        // idle time measured from -1.
        resetCreatedTime();
        resetActiveTimer();

        this.serviceInfo = null;
    }

    /**
     * Copies field by field including both timestamps; serviceInfo and inUse keep whatever this
     * instance already holds.
     */
    public void copyFrom(SsdpInstance another) {
        this.serviceType = another.serviceType;
        this.serviceUuid = another.serviceUuid;
        this.ipAddress = another.ipAddress;
        this.internalMapId = another.internalMapId;
        this.storageMapId = another.storageMapId;
        this.advertisingId = another.advertisingId;
        this.friendlyName = another.friendlyName;
        this.serialNumber = another.serialNumber;
        this.deviceId = another.deviceId;
        this.deviceServiceType = another.deviceServiceType;
        this.deviceVersion = another.deviceVersion;
        this.modelName = another.modelName;
        this.modelNumber = another.modelNumber;
        this.modelDescription = another.modelDescription;
        this.manufacturer = another.manufacturer;
        this.wifiSsid = another.wifiSsid;
        this.wifiBssid = another.wifiBssid;
        this.wifiMac = another.wifiMac;
        this.ethMac = another.ethMac;
        this.onLocalNetwork = another.onLocalNetwork;
        this.ipv6Supported = another.ipv6Supported;
        this.macAddress = another.macAddress;
        this.modelDetails = another.modelDetails;
        this.status = another.status;
        this.createdTime = another.createdTime;
        this.lastActiveTime = another.lastActiveTime;
    }

    /**
     * Because internalMapId is part of describe, the same service seen once with an IP-derived map
     * id and once with a storage-derived one does not match, while ids that differ only in letter
     * case do.
     */
    public boolean isSameDevice(SsdpInstance another) {
        if (this.describe()
                .equalsIgnoreCase(another.describe())) {
            return true;
        }
        return false;
    }

    /** Hybrid id generated using Service Type, uuid, friendly name, IP address and internal MAP ID */
    public String describe() {
        // Example: serviceType TEST, uuid test_device_1, name Device 1 and ip test_ip_1 after
        // useIpAsInternalMapId yield TEST test_device_1 Device 1 test_ip_1 test_ip_1 when toString
        // returns the enum name; since parts are joined by spaces and names may contain spaces,
        // the string is only ever compared whole.
        return String.format("%s %s %s %s %s",
                serviceType.toString(),
                serviceUuid,
                friendlyName,
                ipAddress,
                internalMapId);
    }

    /**
     * The four setters and four checks below map one-to-one onto ON, OFF, INVALID and VERIFYING;
     * reset starts every instance at ON.
     */
    public void setStatusOn() {
        status = VerifyState.ON;
    }

    public void setStatusOff() {
        status = VerifyState.OFF;
    }

    public void setStatusInvalid() {
        status = VerifyState.INVALID;
    }

    public void setStatusVerifying() {
        status = VerifyState.VERIFYING;
    }

    public boolean isStatusOn() {
        return (status == VerifyState.ON);
    }

    public boolean isStatusOff() {
        return (status == VerifyState.OFF);
    }

    public boolean isStatusInvalid() {
        return (status == VerifyState.INVALID);
    }

    public boolean isStatusVerifying() {
        return (status == VerifyState.VERIFYING);
    }

    /**
     * Copies the current value once, so a later change to ipAddress does not follow; describe then
     * shows the IP in both its fourth and fifth positions.
     */
    public void useIpAsInternalMapId() {
        internalMapId = ipAddress;
    }

    /**
     * After reset both map ids are empty strings, so calling this before storageMapId is set
     * leaves internalMapId empty.
     */
    public void useStorageMapIdAsInternal() {
        internalMapId = storageMapId;
    }

    /*-----
     * APIs for maintaining creation time
    ------*/

    public void resetCreatedTime() {
        createdTime = System.currentTimeMillis();
    }

    public long getAgeMillis() {
        return System.currentTimeMillis() - createdTime;
    }

    /*-----
     * APIs for maintaining time since last active
    ------*/

    public void markActive() {
        // Only the timestamp changes; inUse stays as it was.
        lastActiveTime = System.currentTimeMillis();
    }

    public void resetActiveTimer() {
        inUse = false;
        lastActiveTime = -1;
    }

    public long getIdleMillis() {
        // While lastActiveTime is still -1 the result is the current epoch time plus one, e.g. a
        // clock of 1,700,000,000,000 gives 1,700,000,000,001, so a never-active instance looks
        // idle for decades.
        return System.currentTimeMillis() - lastActiveTime;
    }

    public void markInUse() {
        inUse = true;
    }

    public void markNotInUse() {
        inUse = false;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * gets the type that the device should be to the rest of the system
     * can be overridden by other children of SsdpInstance to provide better context
     */
    public ScreenType2 getDeviceType() {
        return ScreenType2.UNKNOWN;
    }

    /* ---
    * APIs for JSON conversion
    * ---*/

    public JSONObject toJson() {
        // If a put throws, the warning is logged and the object is returned holding only the keys
        // written before the failure.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(SsdpInstance.SERVICE_TYPE_KEY, serviceType.toString());
            jsonObject.put(SsdpInstance.SERVICE_UUID_KEY, serviceUuid);
            jsonObject.put(SsdpInstance.INTERNAL_IP_KEY, ipAddress);

            // NOTE: internal map id is not stored
            jsonObject.put(SsdpInstance.STORAGE_MAP_ID_KEY, storageMapId);

            jsonObject.put(SsdpInstance.IDFA_KEY, advertisingId);
            jsonObject.put(SsdpInstance.FRIENDLY_NAME_KEY, friendlyName);
            jsonObject.put(SsdpInstance.SERIAL_NUMBER_KEY, serialNumber);
            jsonObject.put(SsdpInstance.DEVICE_ID_KEY, deviceId);
            jsonObject.put(SsdpInstance.DEVICE_SERVICE_TYPE_KEY, deviceServiceType);
            jsonObject.put(SsdpInstance.DEVICE_VERSION_KEY, deviceVersion);
            jsonObject.put(SsdpInstance.MODEL_NAME_KEY, modelName);
            jsonObject.put(SsdpInstance.MODEL_NUMBER_KEY, modelNumber);
            jsonObject.put(SsdpInstance.MODEL_DESCRIPTION_KEY, modelDescription);
            jsonObject.put(SsdpInstance.MANUFACTURER_KEY, manufacturer);
            jsonObject.put(SsdpInstance.WIFI_SSID_KEY, wifiSsid);
            jsonObject.put(SsdpInstance.WIFI_BSSID_KEY, wifiBssid);
            jsonObject.put(SsdpInstance.WIFI_MAC_KEY, wifiMac);
            jsonObject.put(SsdpInstance.ETH_MAC_KEY, ethMac);
            // Stored as JSON booleans so readJson can read them back with getBoolean.
            jsonObject.put(SsdpInstance.IS_ON_LOCAL_NETWORK_KEY, onLocalNetwork);
            jsonObject.put(SsdpInstance.HAS_IPV6_KEY, ipv6Supported);
            jsonObject.put(SsdpInstance.MAC_KEY, macAddress);
            jsonObject.put(SsdpInstance.MODEL_DETAILS_KEY, modelDetails);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert SSDPInstance to JSON");
        }
        return jsonObject;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public void readJson(JSONObject jsonObject) {
        try {
            // Assignments happen one at a time, so a missing required key or a serviceType that is
            // not a PlatformType constant name stops the read at that point: earlier fields
            // already hold new values, later ones keep their old ones, leaving a mix.
            serviceType = PlatformType.valueOf(jsonObject.getString(SsdpInstance.SERVICE_TYPE_KEY));
            serviceUuid = jsonObject.getString(SsdpInstance.SERVICE_UUID_KEY);
            ipAddress = jsonObject.getString(SsdpInstance.INTERNAL_IP_KEY);

            // NOTE: internal map id is not stored
            storageMapId = jsonObject.getString(SsdpInstance.STORAGE_MAP_ID_KEY);

            advertisingId = jsonObject.getString(SsdpInstance.IDFA_KEY);
            friendlyName = jsonObject.getString(SsdpInstance.FRIENDLY_NAME_KEY);
            serialNumber = jsonObject.getString(SsdpInstance.SERIAL_NUMBER_KEY);
            deviceId = jsonObject.getString(SsdpInstance.DEVICE_ID_KEY);
            deviceServiceType = jsonObject.getString(SsdpInstance.DEVICE_SERVICE_TYPE_KEY);
            deviceVersion = jsonObject.getString(SsdpInstance.DEVICE_VERSION_KEY);
            modelName = jsonObject.getString(SsdpInstance.MODEL_NAME_KEY);
            modelNumber = jsonObject.getString(SsdpInstance.MODEL_NUMBER_KEY);
            // modelDescription is optional and falls back to UNKNOWN_VALUE, whereas a missing mac
            // or modelDetails below keeps whatever value the instance already had.
            if (jsonObject.has(SsdpInstance.MODEL_DESCRIPTION_KEY)) {
                modelDescription = jsonObject.getString(SsdpInstance.MODEL_DESCRIPTION_KEY);
            } else {
                modelDescription = UNKNOWN_VALUE;
            }
            manufacturer = jsonObject.getString(SsdpInstance.MANUFACTURER_KEY);
            wifiSsid = jsonObject.getString(SsdpInstance.WIFI_SSID_KEY);
            wifiBssid = jsonObject.getString(SsdpInstance.WIFI_BSSID_KEY);
            wifiMac = jsonObject.getString(SsdpInstance.WIFI_MAC_KEY);
            ethMac = jsonObject.getString(SsdpInstance.ETH_MAC_KEY);
            // Both booleans are required; a missing key here abandons the rest of the read,
            // including mac and modelDetails.
            onLocalNetwork = jsonObject.getBoolean(SsdpInstance.IS_ON_LOCAL_NETWORK_KEY);
            ipv6Supported = jsonObject.getBoolean(SsdpInstance.HAS_IPV6_KEY);
            // On a freshly reset instance an absent key leaves macAddress at UNKNOWN_VALUE.
            if (jsonObject.has(SsdpInstance.MAC_KEY)) {
                macAddress = jsonObject.getString(SsdpInstance.MAC_KEY);
            }
            if (jsonObject.has(SsdpInstance.MODEL_DETAILS_KEY)){
                modelDetails = jsonObject.getString(SsdpInstance.MODEL_DETAILS_KEY);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public void readJsonString(String jsonString) {
        try {
            // readJson catches its own exceptions, so this catch only sees failures from building
            // the JSONObject, such as malformed text.
            readJson(new JSONObject(jsonString));
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getIpPrefix() {
        if (ipAddress.contains("-")) {
            return ipAddress.split("-")[0];
        }
        return ipAddress;
    }

    /* ---
     * Dump APIs for debug
     * --- */

    /**
     * FormatRowLong
     *
     * @return [status] [friendlyName] [serviceType] [manufacturer] [modelName] [modelNumber] [ipAddress] [storageMapId] [internalMapId] [serviceUuid]
     */
    public String formatRowLong() {
        //@formatter:off
        String row = String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid
        );
        // Every field except serviceUuid is cut with substring(0, min(length, limit)), so short
        // values pass whole and long ones are clipped, e.g. a 25-character friendlyName keeps its
        // first 20; serviceUuid is printed in full at the end.
        return row;
        //@formatter:on
    }

    /**
     * FormatRowShort
     *
     * @return Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s
     */
    public String formatRowShort() {
        // Only this formatter replaces a null internalMapId, and it writes the literal into the
        // field itself, so the change outlives the call; other null strings still make substring
        // throw.
        if (internalMapId == null) {
            internalMapId = "UNKNOWN";
        }
        String row = String.format("Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid
        );
        return row;
    }

    /**
     * Same columns as formatRowLong behind a tag column: tag A becomes (A) padded with spaces to
     * five characters, while a longer tag widens the column instead of being cut.
     */
    public String formatRowTagged(String tag) {
        // @formatter:off
        String row = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                "(" + tag + ")", status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid
        );
        // @formatter:on

        return row;
    }

    /**
     * Nothing is truncated, and because fields go through StringBuilder.append, a null string
     * field prints as null instead of throwing.
     */
    public String toDetailedString() {
        StringBuilder sb = new StringBuilder();
        //@formatter:off
        sb.append("\n[Service ").append(status.getLabel()).append("]")
                .append("\n").append("-----------------")
                .append("\n").append("[TYPE           ] ").append(serviceType)
                .append("\n").append("[ID             ] ").append(serviceUuid)
                .append("\n").append("---")
                .append("\n").append("[ADID           ] ").append(advertisingId)
                .append("\n").append("---")
                .append("\n").append("[IPAddress      ] ").append(ipAddress)
                .append("\n").append("[MapId(storage) ] ").append(this.storageMapId)
                .append("\n").append("[MapId(internal)] ").append(internalMapId)
                .append("\n").append("[FriendlyName   ] ").append(friendlyName)
                .append("\n").append("[SerialNumber   ] ").append(serialNumber)
                .append("\n").append("---")
                .append("\n").append("[DeviceID       ] ").append(deviceId)
                .append("\n").append("[ServiceType    ] ").append(deviceServiceType)
                .append("\n").append("[DeviceVersion  ] ").append(deviceVersion)
                .append("\n").append("---")
                .append("\n").append("[ModelName      ] ").append(modelName)
                .append("\n").append("[ModelDesc      ] ").append(modelDescription)
                .append("\n").append("[ModelNumber    ] ").append(modelNumber)
                .append("\n").append("[Manufacturer   ] ").append(manufacturer)
                .append("\n").append("---")
                .append("\n").append("[WiFi Name      ]").append(this.wifiSsid)
                .append("\n").append("[WiFi BSSID     ]").append(this.wifiBssid)
                .append("\n").append("[WiFi MAC       ]").append(this.wifiMac)
                .append("\n").append("[Eth  MAC       ]").append(this.ethMac)
                .append("\n").append("[IsOnLocalNtwrk ]").append(this.onLocalNetwork)
                .append("\n").append("[HasIPv6        ]").append(this.ipv6Supported)
                .append("\n").append("[MacAddress     ] ").append(this.macAddress)
                .append("\n").append("---")
                .append("\n").append("-----------------");
        //@formatter:on

        return sb.toString();
    }

}
