/*
 * Keeps app settings, per-device credentials and per-network lists of discovered services in one
 * SharedPreferences file, reached only through static methods. ensureInitialized lazily opens the
 * file and one shared editor under the class lock. Typed getters return fixed defaults for absent
 * keys, and each setter commits synchronously. Services seen on a network are stored as a count
 * key plus indexed detail and type keys built from the BSSID. saveBssidServices writes them, the
 * two getters read them back by index, and clearBssidServices deletes them by prefix. The logging
 * helpers print those entries as a table.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * Static wrapper over the one SharedPreferences file "clasp_local_preferences". Each accessor
 * calls ensureInitialized first, so the Belsario app context must be available before first use;
 * until then preferences and editor stay null.
 */
public class PreferenceStore {
    public static final String TAG = "re";

    public static final String KEY_SHOW_WALK_THROUGH = "key_show_walk_through";
    public static final String KEY_PREV_CONFIG_STATUS = "key_prev_config_status";
    public static final String KEY_DEVICE_SELECTION_TIME = "key_device_selection_time";
    public static final String KEY_SMART_PLAY_COUNT = "key_smart_play_count";
    /**
     * Keys are prefix + bssid for the count and prefix + bssid + "_" + index for entries; e.g.
     * bssid "ab" with two services gives count key "v1_key_bssid_saved_service_count_prefix_ab" =
     * 2 and details keys ending "ab_0" and "ab_1".
     */
    public static final String BSSID_SERVICE_DETAILS_PREFIX = "v1_key_bssid_saved_service_details_prefix_";
    public static final String BSSID_SERVICE_TYPES_PREFIX = "v1_key_bssid_saved_service_types_prefix_";
    public static final String BSSID_SERVICE_COUNT_PREFIX = "v1_key_bssid_saved_service_count_prefix_";

    /**
     * Stored as prefix + apiKey; isUpdateCheckPerformed tests only that the key exists, not its
     * value.
     */
    public static final String UPDATE_CHECK_PERFORMED_PREFIX = "key_belsario_update_check_performed_";
    public static SharedPreferences preferences;
    /**
     * A single editor is shared by every write, so uncommitted puts left by one method are
     * committed by the next commit from any method.
     */
    public static SharedPreferences.Editor editor;

    public static void ensureInitialized() {
        // The class lock makes concurrent first calls open one preferences/editor pair; with no
        // app context yet both fields stay null and the next call retries.
        synchronized (PreferenceStore.class) {
            if (preferences == null || editor == null) {
                Context context = BelsarioContext.getInstance().getAppContext();
                if (context != null) {
                    preferences = context.getSharedPreferences("clasp_local_preferences", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                }
            }
        }
    }

    public static boolean hasKey(String key) {
        ensureInitialized();
        return preferences.contains(key);
    }

    public static void setString(String key, String value) {
        ensureInitialized();
        // commit() writes to disk synchronously on the calling thread.
        editor.putString(key, value).commit();
    }

    public static String getString(String key) {
        ensureInitialized();
        // Absent keys give fixed defaults: "" here, 0 for the numeric getters and false for
        // getBoolean.
        return preferences.getString(key, "");
    }

    public static void setInt(String key, int value) {
        ensureInitialized();
        editor.putInt(key, value).commit();
    }

    public static int getInt(String key) {
        ensureInitialized();
        return preferences.getInt(key, 0);
    }

    public static void setLong(String key, long value) {
        ensureInitialized();
        editor.putLong(key, value).commit();
    }

    public static long getLong(String key) {
        ensureInitialized();
        return preferences.getLong(key, 0L);
    }

    public static void setFloat(String key, float value) {
        ensureInitialized();
        editor.putFloat(key, value).commit();
    }

    public static float getFloat(String key) {
        ensureInitialized();
        return preferences.getFloat(key, 0);
    }

    public static void setBoolean(String key, boolean value) {
        ensureInitialized();
        editor.putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        ensureInitialized();
        return preferences.getBoolean(key, false);
    }

    public static void setJson(String key, JSONObject json) {
        ensureInitialized();
        editor.putString(key, json.toString()).commit();
    }

    public static JSONObject getJson(String key) {
        ensureInitialized();
        // An absent key yields the empty default string, which then goes through the same parse
        // path.
        String storedString = preferences.getString(key, "");
        JSONObject json;
        try {
            json = new JSONObject(storedString);
        } catch (JSONException e) {
            // Stored text that doesn't parse as a JSON object is logged and replaced by an empty
            // object, so callers always get a non-null result.
            Logger.w(TAG, e.getLocalizedMessage());
            json = new JSONObject();
        }
        return json;
    }

    public static void setGuidUrlMap(@NonNull String key, @NonNull HashMap<String, NamedValue> map) {
        ensureInitialized();
        Gson gson = new Gson();
        // Gson serializes the whole map as one JSON string under the key; getGuidUrlMap reverses
        // this.
        String json = gson.toJson(map);
        Logger.d(TAG, "putGuidUrlMap = " + json);
        editor.putString(key, json).commit();
    }

    @NonNull
    public static HashMap<String, NamedValue> getGuidUrlMap(@NonNull String key) {
        ensureInitialized();
        String jsonString = preferences.getString(key, "");
        Logger.d(TAG, "getGuidUrlMap = " + jsonString);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type, so values are rebuilt as
        // NamedValue objects rather than generic maps.
        Type type = new TypeToken<HashMap<String, NamedValue>>(){}.getType();
        HashMap<String, NamedValue> map = new HashMap<>();
        if (jsonString != null) {
            map = gson.fromJson(jsonString, type);
        }
        // Covers Gson returning null, so callers always get a non-null map.
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    public static void remove(String key) {
        ensureInitialized();
        editor.remove(key);
        editor.commit();
    }

    @VisibleForTesting
    public static void clear() {
        ensureInitialized();
        // Empties the whole file: settings, credentials, saved services and the SDK id alike.
        editor.clear().commit();
    }

    public static final String KEY_REMOTE_SDK_ID = "key_remote_sdk_id";

    public static final String KEY_SMARTCAST_AUTH_PREFIX = "key_smartcast_auth_prefix_";

    public static final String KEY_WEBOS_PIN_PREFIX = "key_webos_pin_prefix_";

    public static final String KEY_NETCAST_PIN_PREFIX = "key_netcast_pin_prefix_";

    public static void setRemoteSdkId(String remoteSdkId) {
        ensureInitialized();
        // If no app context was available the write is skipped silently, and getRemoteSdkId then
        // returns null.
        if (editor != null) {
            editor.putString(KEY_REMOTE_SDK_ID, remoteSdkId).commit();
        }
    }

    public static String getRemoteSdkId() {
        ensureInitialized();
        if (preferences == null) {
            return null;
        }
        return preferences.getString(KEY_REMOTE_SDK_ID, null);
    }

    public static void setSmartcastAuth(String dialFriendlyName, String friendlyName) {
        ensureInitialized();
        editor.putString(KEY_SMARTCAST_AUTH_PREFIX + dialFriendlyName, friendlyName).commit();
    }

    public static String getSmartcastAuth(String dialFriendlyName) {
        // A null name returns null before the store is even opened.
        if (dialFriendlyName == null) {
            return null;
        }
        ensureInitialized();
        if (preferences == null) {
            return null;
        }
        return preferences.getString(KEY_SMARTCAST_AUTH_PREFIX + dialFriendlyName, null);
    }

    public static void setWebosPin(String dialFriendlyName, String friendlyName) {
        ensureInitialized();
        editor.putString(KEY_WEBOS_PIN_PREFIX + dialFriendlyName, friendlyName).commit();
    }

    public static String getWebosPin(String dialFriendlyName) {
        ensureInitialized();
        // With no stored pin the string "NONE" is returned, not null; getNetcastPin does the same.
        return preferences.getString(KEY_WEBOS_PIN_PREFIX + dialFriendlyName, "NONE");
    }

    public static void setNetcastPin(String dialFriendlyName, String friendlyName) {
        ensureInitialized();
        editor.putString(KEY_NETCAST_PIN_PREFIX + dialFriendlyName, friendlyName).commit();
    }

    public static String getNetcastPin(String dialFriendlyName) {
        ensureInitialized();
        return preferences.getString(KEY_NETCAST_PIN_PREFIX + dialFriendlyName, "NONE");
    }

    public static void setShowWalkThrough(boolean showWalkThrough) {
        ensureInitialized();
        editor.putBoolean(KEY_SHOW_WALK_THROUGH, showWalkThrough).commit();
    }

    public static boolean getShowWalkThrough() {
        ensureInitialized();
        // Defaults to true when never set, as getPrevConfigStatus also does.
        return preferences.getBoolean(KEY_SHOW_WALK_THROUGH, true);
    }

    public static void setPrevConfigStatus(boolean prevConfig) {
        ensureInitialized();
        editor.putBoolean(KEY_PREV_CONFIG_STATUS, prevConfig).commit();
    }

    public static boolean getPrevConfigStatus() {
        ensureInitialized();
        return preferences.getBoolean(KEY_PREV_CONFIG_STATUS, true);
    }

    public static void setDeviceSelectionTime(Long selectionTime) {
        ensureInitialized();
        // The boxed value is unboxed for storage; a null argument would throw.
        editor.putLong(KEY_DEVICE_SELECTION_TIME, selectionTime).commit();
    }

    public static Long getDeviceSelectionTime() {
        ensureInitialized();
        return preferences.getLong(KEY_DEVICE_SELECTION_TIME, 0);
    }

    public static void setSmartPlayCount(int count) {
        ensureInitialized();
        editor.putInt(KEY_SMART_PLAY_COUNT, count).commit();
    }

    public static int getSmartPlayCount() {
        ensureInitialized();
        return preferences.getInt(KEY_SMART_PLAY_COUNT, 0);
    }

    public static void resetSmartPlayCount() {
        ensureInitialized();
        editor.putInt(KEY_SMART_PLAY_COUNT, 0).commit();
    }

    public static ArrayList<PlatformType> getBssidSavedServices(String bssid) {
        ensureInitialized();
        int count;
        String countKey = BSSID_SERVICE_COUNT_PREFIX + bssid;
        String typesPrefix = BSSID_SERVICE_TYPES_PREFIX + bssid + "_";
        ArrayList<PlatformType> savedServiceTypeList = new ArrayList<PlatformType>();

        // With no count stored the loop never runs and an empty list comes back, with no header
        // logged.
        count = preferences.getInt(countKey, 0);
        if (count > 0) {
            logSectionHeader("Getting Service Types");
        }

        for (int i = 0; i < count; i++) {
            String savedServiceType = preferences.getString(typesPrefix + i, "");
            try {
                // Names that are not PlatformType constants throw IllegalArgumentException,
                // which is logged below.
                savedServiceTypeList.add(i, PlatformType.valueOf(savedServiceType));
                Logger.d("BelsarioStorage", String.format(Locale.US, "(%d): %s", i, savedServiceType));
            } catch (IllegalArgumentException e) {
                Logger.e("BelsarioStorage", String.format(Locale.US, "(%d): error: %s", i, e.getLocalizedMessage()));
            }
        }
        return savedServiceTypeList;
    }

    public static ArrayList<String> getBssidSavedServiceDetails(String bssid) {
        ensureInitialized();
        int count;
        String countKey = BSSID_SERVICE_COUNT_PREFIX + bssid;
        String detailsPrefix = BSSID_SERVICE_DETAILS_PREFIX + bssid + "_";
        ArrayList<String> savedServiceDetailList = new ArrayList<String>();

        count = preferences.getInt(countKey, 0);
        if (count > 0) {
            logServiceTable("Getting Service Details");
        }

        for (int i = 0; i < count; i++) {
            // Entries are read back in index order; a missing index key gives "".
            String savedServiceDetail = preferences.getString(detailsPrefix + i, "");
            savedServiceDetailList.add(i, savedServiceDetail);
            logEntry(savedServiceDetail, String.valueOf(i));
        }
        return savedServiceDetailList;
    }

    public static void saveBssidServices(String bssid, HashMap<String, String> serviceDetailMap, HashMap<String, String> serviceTypeDetailMap) {
        ensureInitialized();
        String countKey = BSSID_SERVICE_COUNT_PREFIX + bssid;
        String detailsPrefix = BSSID_SERVICE_DETAILS_PREFIX + bssid + "_";
        String typesPrefix = BSSID_SERVICE_TYPES_PREFIX + bssid + "_";

        String detailsString;
        String typeString;

        int index = 0;
        // The count comes from the details map; each type is looked up in the second map with the
        // same key. A missing type writes null, which SharedPreferences treats as removing that
        // key.
        int count = serviceDetailMap.size();
        editor.putInt(countKey, count);

        if (serviceDetailMap.keySet().size() > 0) {
            logServiceTable("Putting Service Type and Details");
        }

        String detailsKey;
        String typeKey;
        // Indexes follow HashMap iteration order, so the same service can land at a different
        // index on each save.
        for (String service : serviceDetailMap.keySet()) {
            detailsString = serviceDetailMap.get(service);
            typeString = serviceTypeDetailMap.get(service);
            detailsKey = detailsPrefix + index;
            typeKey = typesPrefix + index;
            editor.putString(detailsKey, detailsString);
            editor.putString(typeKey, typeString);
            logEntry(detailsString, String.valueOf(index));
            index++;
        }
        // One commit stores the count and every entry together. Entries above the new count from
        // an earlier, larger save stay in the file, but the getters stop at the count.
        editor.commit();
    }

    public static boolean isUpdateCheckPerformed(String apiKey) {
        ensureInitialized();
        return preferences.contains(UPDATE_CHECK_PERFORMED_PREFIX + apiKey);
    }

    public static void markUpdateCheckPerformed(String apiKey) {
        ensureInitialized();
        editor.putBoolean(UPDATE_CHECK_PERFORMED_PREFIX + apiKey, true).commit();
    }

    /**
     * Clears the saved services for all networks.
     * Keys with prefix {@link PreferenceStore#BSSID_SERVICE_DETAILS_PREFIX}, {@link PreferenceStore#BSSID_SERVICE_TYPES_PREFIX} and {@link PreferenceStore#BSSID_SERVICE_COUNT_PREFIX} are cleared
     */
    public static void clearBssidServices() {
        ensureInitialized();

        // Removals go through the editor, not this key set, so the set being iterated is never
        // modified.
        Set<String> keys = preferences.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith(BSSID_SERVICE_DETAILS_PREFIX)
                    || key.startsWith(BSSID_SERVICE_TYPES_PREFIX)
                    || key.startsWith(BSSID_SERVICE_COUNT_PREFIX)) {
                editor.remove(key);
            }
        }

        editor.commit();
        // After the BSSID keys, the keys under the SSID-based prefixes are cleared too.
        clearLegacySsidServices();
    }

    /**
     * Clears saved services stored under the SSID-based service details, types and count key prefixes.
     */
    public static void clearLegacySsidServices() {
        // Doesn't initialize the store itself; preferences and editor must already be set, which
        // clearBssidServices guarantees by calling ensureInitialized first.
        Set<String> keys = preferences.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith("v1_key_ssid_saved_service_details_prefix_")
                    || key.startsWith("v1_key_ssid_saved_service_types_prefix_")
                    || key.startsWith("v1_key_ssid_saved_service_count_prefix_")) {
                editor.remove(key);
            }
        }

        editor.commit();
    }

    /**
     * Prints the title between two divider lines, at verbose level.
     */
    public static void logSectionHeader(String title) {
        Logger.v("BelsarioStorage", "======================================");
        Logger.v("BelsarioStorage", title);
        Logger.v("BelsarioStorage", "======================================");
    }

    public static void logServiceTable(String title) {
        // Column widths match the row layout that SsdpInstance.formatRowTagged prints under this
        // header.
        String format = "%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n";
        String header = String.format(format,
                "INDEX",
                "STA",
                "FRIENDLY NAME",
                "TYPE",
                "MANUFACTURER",
                "MODEL NAME",
                "MODEL NUMBER",
                "IP ADDRESS",
                "STG ID",
                "MAP ID",
                "SERVICE UUID");
        String divider = String.format(format,
                "=====",
                "===",
                "=============",
                "====",
                "============",
                "==========",
                "============",
                "==========",
                "======",
                "======",
                "============");

        logSectionHeader(title);
        Logger.v("BelsarioStorage", header);
        Logger.v("BelsarioStorage", divider);
    }

    public static void logEntry(String savedServiceDetail, String index) {
        // The detail JSON is parsed into a SsdpInstance only to format one log row.
        SsdpInstance service = new SsdpInstance();
        service.readJsonString(savedServiceDetail);
        // Pads single-digit indexes to two characters so rows line up: "7" becomes "07" while "12"
        // is left unchanged.
        if (index.length() == 1) {
            index = "0" + index;
        }
        Logger.v("BelsarioStorage", service.formatRowTagged(index));
    }

}
