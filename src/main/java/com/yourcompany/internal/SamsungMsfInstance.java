/*
 * Records a Samsung MSF service found through SSDP, adding a session id (sid) and a service URL to
 * the base instance fields. Copying, JSON conversion, describe and both display formats call the
 * base version first and then add these two fields. getDeviceType picks between the two Samsung
 * screen types from the model number prefix. isSameDevice treats two records as one TV when the
 * type matches and the uuid, URL and IP match regardless of case.
 */
package com.yourcompany.internal;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class SamsungMsfInstance extends SsdpInstance {

    public static final String TAG = "u7";
    public static final String SID_KEY = "sid";
    public static final String SERVICE_URL_KEY = "serviceURL";
    public String sid;
    public String serviceURL;

    /**
     * The sid also becomes serviceUuid, and the IP also becomes internalMapId, so the base class
     * keys and compares this record by those values.
     */
    public SamsungMsfInstance(String sid, String ipAddress, String serviceURL) {
        super();
        serviceUuid = sid;
        serviceType = PlatformType.SAMSUNG_MSF;
        this.ipAddress = ipAddress;
        internalMapId = ipAddress;
        this.sid = sid;
        this.serviceURL = serviceURL;
    }

    public SamsungMsfInstance() {
        // No IP is known here, so both ipAddress and internalMapId start as null.
        this(UNKNOWN_VALUE, null, UNKNOWN_VALUE);
    }

    public SamsungMsfInstance(SamsungMsfInstance other) {
        // The implicit super() runs first, and copyFrom then overwrites the base fields and both
        // MSF fields with other's values.
        copyFrom(other);
    }

    public void copyFrom(SamsungMsfInstance other) {
        super.copyFrom(other);
        sid = other.sid;
        serviceURL = other.serviceURL;
    }

    @Override
    public String describe() {
        String serviceDescription = super.describe();
        return String.format("%s %s %s", serviceDescription, sid, serviceURL);
    }

    /**
     * The comparison is case-insensitive, so uuid "ABC" and "abc" match. The serviceType must
     * still be identical.
     */
    public boolean isSameDevice(SamsungMsfInstance other) {

        // compare certain parameters between two SsdpInstance instances to determine if they are the same TV device

        if (serviceType == other.serviceType
                && serviceUuid.equalsIgnoreCase(other.serviceUuid)
                && serviceURL.equalsIgnoreCase(other.serviceURL)
                && ipAddress.equalsIgnoreCase(other.ipAddress))
            return true;
        return false;
    }

    @Override
    public ScreenType2 getDeviceType() {
        Logger.v(TAG, "Modelnumber = " + modelNumber);
        // The "linux" check is lowercased but "14" is not, so a model number of "Linux-x" gives
        // SAMSUNGTV_SMART. Any other prefix gives SAMSUNGTV_TIZEN.
        if (modelNumber.startsWith("14") || modelNumber.toLowerCase().startsWith("linux"))
            return ScreenType2.SAMSUNGTV_SMART;
        return ScreenType2.SAMSUNGTV_TIZEN;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // If a put fails, the object is still returned, holding whatever keys were added before
        // the failure.
        try {
            json.put(SID_KEY, sid);
            json.put(SERVICE_URL_KEY, serviceURL);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return json;
    }

    @Override
    public void readJson(JSONObject json) {
        super.readJson(json);
        // getString throws on a missing key, so a missing sid also leaves serviceURL at its
        // previous value.
        try {
            sid = json.getString(SID_KEY);
            serviceURL = json.getString(SERVICE_URL_KEY);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getServiceUrlWithoutScheme() {
        Logger.d(TAG,"service URL = " + serviceURL);
        if (serviceURL != null) {
            String url = serviceURL.replace("http://", "");
            if (url.endsWith("/"))
                url = url.substring(0,url.length()-1);

            Logger.d(TAG,"service URL without scheme = " + url);
            return url;
        } else {
            // A null URL is reported as an empty string rather than null.
            return "";
        }
    }

    @Override
    public String formatRowLong() {
        // Each column is cut to its field width with substring(0, min(length, width)) so rows line
        // up. The URL is the last column and is left whole.
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid.substring(0, Math.min(serviceUuid.length(), 15)),
                serviceURL);
    }

    @Override
    public String toDetailedString() {
        // Appends sid, IP and URL lines under the base details and ends with a dashed separator.
        String superDetailedStr = super.toDetailedString();
        StringBuilder detailedStr = new StringBuilder();

        detailedStr.append(superDetailedStr).append("\n");
        detailedStr.append("[SID            ] ").append(sid).append("\n");
        detailedStr.append("[IP             ] ").append(ipAddress).append("\n");
        detailedStr.append("[URL            ] ").append(serviceURL).append("\n");
        detailedStr.append("-----------------");

        return detailedStr.toString();
    }
}
