package tv.belsario.config.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The config of one allowed device type: the entry under "allowedDevices.<type key>" in the
 * config. mJson keeps the whole entry for the values read by path ("controllerInfo.*").
 */
public class ScreenDeviceConfig {
    public final String mKey;
    public final String mAppName;
    public final String mAppStoreId;
    public final String mDialName;
    public final String mPackageName;
    public final String mAppType;
    public final String mAppStatusMethod;
    public final String mAppWakeupMethod;
    public final TargetAppType mTargetAppType;
    public final String mLaunchDisabledErrorMessage;
    /** "filters": property name to regex, all of which a device must match. */
    public final Map<String, String> mFilters;
    /** "inferDeviceFilters": groups of filters, any one of which a device must match whole. */
    public final ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mMutuallyExclusiveFilters;
    public final JSONObject mJson;
    /** Lower comes first where one device is picked among several. */
    public final int priority;

    public ScreenDeviceConfig(String key, JSONObject json) throws JSONException {
        mKey = key;
        mJson = json;
        mAppName = json.optString("appName", null);
        mAppStoreId = json.optString("appStoreId", null);
        mDialName = json.optString("dialName", null);
        mPackageName = json.optString("packageName", null);
        mAppType = json.optString("appType", null);
        mAppStatusMethod = json.optString("appStatusMethod", null);
        mAppWakeupMethod = json.optString("appWakeupMethod", null);
        mTargetAppType = TargetAppType.fromString(json.optString("targetAppType", null));
        mLaunchDisabledErrorMessage = json.optString("launchDisabledErrorMessage", null);
        priority = json.optInt("priority", 0);

        mFilters = new ConcurrentHashMap<>();
        JSONObject filters = json.optJSONObject("filters");
        if (filters != null) {
            Iterator<String> names = filters.keys();
            while (names.hasNext()) {
                String name = names.next();
                mFilters.put(name, filters.getString(name));
            }
        }

        mMutuallyExclusiveFilters = new ArrayList<>();
        JSONArray groups = json.optJSONArray("inferDeviceFilters");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                mMutuallyExclusiveFilters.add(deserializeFilters(groups.getJSONArray(i)));
            }
        }
    }

    /**
     * Turns [{"property": "modelName", "matcher": "^A.*"}, ...] into one map per entry,
     * {"modelName": "^A.*"}, the form the filter matching reads.
     */
    public static ArrayList<ConcurrentHashMap<String, String>> deserializeFilters(JSONArray filters) throws JSONException {
        ArrayList<ConcurrentHashMap<String, String>> result = new ArrayList<>();
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.getJSONObject(i);
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            map.put(filter.getString("property"), filter.getString("matcher"));
            result.add(map);
        }
        return result;
    }

    public boolean hasSyncMethod() {
        return mJson.optString("syncMethod", "").length() > 0;
    }

    public String getSyncMethod() {
        return mJson.optString("syncMethod", null);
    }

    @Override
    public String toString() {
        return "ScreenDeviceConfig{" + mKey + "}";
    }
}
