/*
 * Builds the properties object of one event by chained calls: put and each combine return this.
 * When a JSON error occurs they log it and leave that key out instead of throwing. toJsonValue
 * converts values recursively, so a list of enums becomes an array of names and map keys become
 * strings. BelsarioMetrics.log reads the result back through toString.
 */
package tv.belsario.metrics;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * The properties of one metrics event, kept as a JSON object keyed by Key names. put stores enum
 * values by name, collections and maps as JSON, and null as JSON null (the key stays present);
 * combine copies every key of another object over this one.
 */
public class MetricsProperties {

    public static final String TAG = "MetricsProperties";

    /**
     * The constant names, as written and in their case (mobile, distinct_id), are the JSON keys
     * sent, so renaming a constant renames the key.
     */
    public enum Key {
        // values
        UNKNOWN, NONE, mobile, tablet,
        distinct_id,
        // remote (phone) and SDK
        SDK_ENTRY_POINT, REMOTE_DEVICE_SCREEN_TYPE, REMOTE_SDK_VERSION, REMOTE_OS_VERSION,
        REMOTE_FRIENDLY_NAME, REMOTE_DEVICE_REGISTERED_CARRIERS, REMOTE_DEVICE_CURRENT_CARRIERS,
        REMOTE_NETWORK_SESSION_ID, REMOTE_SESSION_ID, REMOTE_REFERRER, SOURCE_APPLICATION,
        IS_FROM_SMARTNOTIFICATION, SMART_PLAY_CARD_VISIBILITY, AUTO_SELECTED, VIA_SMART_PLAY,
        SDK_ACTIVE,
        // network and place
        WIFI_CONNECTED, WIFI_SSID, WIFI_BSSID, WIFI_ON_COUNT, EXTERNAL_IP_ADDRESS, IPV6_ADDRESS,
        WANS, WIFIS, TIMEZONE, GEO_LAT, GEO_LONG,
        // screens
        IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, IS_ANY_SCREEN_DEVICE_AVAILABLE, IS_SCREEN_DEVICE_SELECTED,
        ALL_SCREEN_DEVICES_LIST, ALLOWED_SCREEN_DEVICES_LIST,
        SCREEN_DEVICE_ID, SCREEN_DEVICE_TYPE, SCREEN_ALLOWED_STATUS, SCREEN_IDFA, SCREEN_FRIENDLY_NAME,
        SCREEN_SERIAL_NUMBER, SCREEN_WIFI_SSID, SCREEN_WIFI_BSSID, SCREEN_WIFI_MAC_ADDRESS,
        SCREEN_ETH_MAC_ADDRESS, SCREEN_MAC_ADDRESS, SCREEN_DEVICE_VERSION, SCREEN_MODEL_NAME,
        SCREEN_MODEL_NUMBER, SCREEN_MANUFACTURER, SCREEN_INTERNAL_IP,
        VZB_SCREEN_APP_ID, SCREEN_REQUIRES_APP_INSTALL, SCREEN_APP_INSTALLED,
        // video
        VIDEO_ID, VIDEO_TITLE, VIDEO_IS_LIVE,
        // stages, connection and failures
        CURRENT_STAGE, CURRENT_STAGE_TIME, PREVIOUS_STAGE_TIME, TOTAL_STAGE_TIME,
        CANCELLATION_VALUE, FAILURE_VALUE, FAILURE_REASON, RECONNECTION, SYNC_CHANNEL_ID,
        // cards
        CARD_NAME, USER_ACTION, CARD_DEVICES_LIST
    }

    /**
     * getProperties returns this same object, so changes made through it show up in toString.
     */
    public final JSONObject properties;

    public MetricsProperties() {
        properties = new JSONObject();
    }

    public JSONObject getProperties() {
        return properties;
    }

    public MetricsProperties put(Key key, Object value) {
        try {
            // org.json rejects a NaN or infinite double here; the key is then left out.
            properties.put(key.name(), toJsonValue(value));
        } catch (JSONException e) {
            Logger.w(TAG, "Not adding " + key + ": " + e.getLocalizedMessage());
        }
        return this;
    }

    /**
     * Copies every key of other into these properties; a key present in both takes other's value.
     */
    public MetricsProperties combine(JSONObject other) {
        // A null argument leaves these properties as they are.
        if (other == null) return this;
        Iterator<String> it = other.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                // Values are copied as they are, without going through toJsonValue.
                properties.put(key, other.opt(key));
            } catch (JSONException e) {
                Logger.w(TAG, "Not combining " + key + ": " + e.getLocalizedMessage());
            }
        }
        return this;
    }

    public MetricsProperties combine(MetricsProperties other) {
        return other == null ? this : combine(other.properties);
    }

    /**
     * Example: a list of Key.mobile and null becomes ["mobile", null]; a map {1: Key.NONE} becomes
     * {"1": "NONE"}. Other values, such as strings, numbers and booleans, pass through unchanged.
     */
    public static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // A failing entry is skipped and the rest of the map is kept.
                    object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (JSONException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
            return object;
        }
        return value;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
