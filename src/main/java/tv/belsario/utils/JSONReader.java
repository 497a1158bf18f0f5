/*
 * Walks a dotted path one object level at a time, and returns the last key's value only when its
 * type matches the getter.
 */
package tv.belsario.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a value by a dotted path ("controllerInfo.canLaunchAppStore") from a JSON object; a
 * missing object, path or value of another type gives the default.
 */
public final class JSONReader {
    private JSONReader() {
    }

    private static Object read(JSONObject json, String path) {
        if (json == null || path == null) {
            return null;
        }
        String[] keys = path.split("\\.");
        JSONObject current = json;
        // Every key but the last must name a nested object: for "a.b.c", a and b are followed and
        // c is read from b.
        for (int i = 0; i < keys.length - 1; i++) {
            current = current.optJSONObject(keys[i]);
            if (current == null) {
                return null;
            }
        }
        return current.opt(keys[keys.length - 1]);
    }

    public static Boolean getBoolean(JSONObject json, String path, Boolean defaultValue) {
        Object value = read(json, path);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static Integer getInteger(JSONObject json, String path, Integer defaultValue) {
        Object value = read(json, path);
        // Any number is truncated to int, so 2.9 reads as 2; a numeric string still gives the
        // default.
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String path, JSONArray defaultValue) {
        Object value = read(json, path);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }
}
