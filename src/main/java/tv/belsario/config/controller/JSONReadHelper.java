package tv.belsario.config.controller;

import org.json.JSONObject;

/**
 * Typed reads of one key of a JSON object. A read holds the value when the object has the key with
 * a value of that type; getValueOrDefault gives it, or the default otherwise (also for a null
 * object).
 */
public final class JSONReadHelper {
    private JSONReadHelper() {
    }

    public static final class ReadResult<T> {
        private final T value;

        ReadResult(T value) {
            this.value = value;
        }

        public boolean hasValue() {
            return value != null;
        }

        public T getValueOrDefault(T defaultValue) {
            return value != null ? value : defaultValue;
        }
    }

    public static ReadResult<Boolean> readBoolean(JSONObject json, String key) {
        return read(json, key, Boolean.class);
    }

    public static ReadResult<JSONObject> readJSONObject(JSONObject json, String key) {
        return read(json, key, JSONObject.class);
    }

    private static <T> ReadResult<T> read(JSONObject json, String key, Class<T> type) {
        Object value = json == null || key == null ? null : json.opt(key);
        return new ReadResult<>(type.isInstance(value) ? type.cast(value) : null);
    }
}
