package tv.belsario.config.api;

import org.json.JSONObject;

/**
 * The config's "systemConfig" section. A getter whose value the config lacks throws, so the
 * caller keeps its default.
 */
public class SystemConfig {
    private final JSONObject json;

    public SystemConfig(JSONObject json) {
        this.json = json;
    }

    public String getLGWebOSVersionFor8DigitPinCode() throws ConfigDBException {
        return read("lgWebOS", "versionFor8DigitPinCode");
    }

    public String getLGWebOSWakeUpKey() throws ConfigDBException {
        return read("lgWebOS", "wakeUpKey");
    }

    private String read(String section, String key) throws ConfigDBException {
        JSONObject part = json.optJSONObject(section);
        String value = part == null ? null : part.optString(key, null);
        if (value == null || value.isEmpty()) {
            throw new ConfigDBException("systemConfig." + section + "." + key + " is not in the config");
        }
        return value;
    }
}
