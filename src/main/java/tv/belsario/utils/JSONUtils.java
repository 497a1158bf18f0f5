package tv.belsario.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for metrics attributes.
 */
public final class JSONUtils {

    public static final String KEY_DELIMITER = "_";

    private JSONUtils() {
    }

    /**
     * Copies every leaf of source into target under one level of keys: a nested object's keys are
     * joined to their parent's with "_" ({"a":{"b":1}} gives "a_b"). parentKey prefixes the top
     * level keys the same way and may be null.
     */
    public static void flatten(String parentKey, JSONObject source, JSONObject target) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String flatKey = parentKey == null ? key : parentKey + KEY_DELIMITER + key;
            Object value = source.get(key);
            if (value instanceof JSONObject) {
                flatten(flatKey, (JSONObject) value, target);
            } else {
                target.put(flatKey, value);
            }
        }
    }

    /**
     * A new object with every key of source written as prefix + delimiter + key.
     */
    public static JSONObject prefixAttributeKeysWith(String prefix, String delimiter, JSONObject source) {
        JSONObject prefixed = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                prefixed.put(prefix + delimiter + key, source.get(key));
            } catch (JSONException e) {
                Logger.w("JSONUtils", "Skipping attribute " + key + ": " + e.getLocalizedMessage());
            }
        }
        return prefixed;
    }
}
