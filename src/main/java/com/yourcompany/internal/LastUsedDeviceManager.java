package com.yourcompany.internal;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * LastUsedDeviceManager
 *
 * <ul>
 * <li>Keeps track of the last used device. If the saved device is the same as
 *     the given device, it is the last used device.
 * </ul>
 */
public class LastUsedDeviceManager {

    public static final String TAG = "LastUsedDeviceManager";

    public static final String STORAGE_KEY = "tv.belsario.LastUsedDeviceManager";
    public static final String DEVICE_ID_KEY = "deviceID";
    public static final String TIMESTAMP_KEY = "timestamp";

    // Consider last used device as valid or not outdated
    public static final int STALE_AFTER_SECONDS = 432000;

    /**
     * Always "COMMON_WIFI_BSSID" after initDeviceKey, so every save overwrites the single stored
     * entry.
     */
    public String deviceKey;

    public void saveDevice(Device device) {
        // A null device or id is logged and nothing is stored, leaving any earlier entry in place.
        if ((device == null) || device.deviceId == null) {
            Log.wtf(TAG, "Got empty device or deviceID");
            return;
        }

        // initDeviceKey always returns true, so this return is never taken.
        if (!initDeviceKey()) {
            return;
        }

        Logger.v(
            TAG,
            String.format("AddDevice %s %s", deviceKey, device.deviceType)
        );

        try {
            // Prepare the object representing last used device
            JSONObject jDevice = new JSONObject();
            jDevice.put(DEVICE_ID_KEY, device.deviceId);
            // Save time in epoch milliseconds, read back in isLastUsedDevice to compute age.
            jDevice.put(
                TIMESTAMP_KEY,
                Calendar.getInstance().getTimeInMillis()
            );

            // Get device json from persistent store, insert this device, and
            // save back to persistent store
            JSONObject jStore = PreferenceStore.getJson(STORAGE_KEY);
            jStore.put(deviceKey, jDevice);

            PreferenceStore.setJson(STORAGE_KEY, jStore);

            Logger.v(TAG, jStore.toString());
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
    }

    public void removeDevice() {
        if (!initDeviceKey()) {
            return;
        }

        Logger.v(TAG, String.format("RemoveDevice %s", deviceKey));

        JSONObject jMasterStore = PreferenceStore.getJson(STORAGE_KEY);
        jMasterStore.remove(deviceKey);
        PreferenceStore.setJson(STORAGE_KEY, jMasterStore);

        Logger.v(TAG, jMasterStore.toString());
    }

    public boolean isLastUsedDevice(Device device) {
        if (!initDeviceKey()) {
            return false;
        }

        Logger.v(
            TAG,
            String.format(
                "IsLastUsedDevice %s %s",
                deviceKey,
                ((device != null) ? device.deviceType : "null")
            )
        );

        // Fetch JSON from persistent store
        JSONObject jStoreObject = PreferenceStore.getJson(STORAGE_KEY);
        if (jStoreObject == null) {
            return false;
        }
        Logger.v(TAG, jStoreObject.toString());

        // Check if the last used device was still used within expiration time.
        // If it is too old, remove it.
        JSONObject jDevice = jStoreObject.optJSONObject(deviceKey);
        if (jDevice == null) {
            return false;
        }
        // A missing timestamp reads as 0, making the age very large, so such an entry is removed
        // as stale.
        long time = jDevice.optLong(TIMESTAMP_KEY);
        long age = Calendar.getInstance().getTimeInMillis() - time;
        if (age > STALE_AFTER_SECONDS * 1000L) {
            Logger.v(
                TAG,
                String.format(
                    Locale.US,
                    "Deleting stale last used device (%d) %s %s",
                    age,
                    deviceKey,
                    (device != null ? device.deviceType : "null")
                )
            );
            // The stale entry is deleted, so later calls return false at the missing-entry check.
            removeDevice();
            return false;
        } else {
            Logger.v(
                TAG,
                String.format(
                    Locale.US,
                    "Valid last used device (%d) %s %s",
                    age,
                    deviceKey,
                    (device != null ? device.deviceType : "null")
                )
            );
        }

        // Check to see if the device is the same as saved
        String deviceID = jDevice.optString(DEVICE_ID_KEY);
        // An empty stored id or a null device never matches.
        if (
            !TextUtils.isEmpty(deviceID) && device != null && deviceID.equals(device.deviceId)
        ) {
            Logger.v(
                TAG,
                String.format(
                    "YES: IsLastUsedDevice %s %s",
                    deviceKey,
                    device.deviceType
                )
            );
            return true;
        }

        return false;
    }

    /**
     * Fixed key; the return value exists for callers that stop when no key is available.
     */
    public final boolean initDeviceKey() {
        deviceKey = "COMMON_WIFI_BSSID";
        return true;
    }
}
