package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message on the sync channel between the phone and the TV app. On the wire it is one JSON
 * object: {"name": ..., "type": "req" | "rsp" | "evt", ...the fields of its kind}. The name picks
 * the class when a message is read (see fromJSON); unknown names stay plain SyncMessages, so every
 * field survives a round trip.
 */
public class SyncMessage {

    public static final String KEY_NAME = "name";
    public static final String KEY_TYPE = "type";

    public static final String TYPE_REQUEST = "req";
    public static final String TYPE_RESPONSE = "rsp";
    public static final String TYPE_EVENT = "evt";

    public final JSONObject json;

    public SyncMessage(String name, String type) {
        this.json = new JSONObject();
        put(KEY_NAME, name);
        put(KEY_TYPE, type);
    }

    /** Wraps a message read from the wire; the object is kept, not copied. */
    public SyncMessage(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return getString(KEY_NAME);
    }

    public String getType() {
        return getString(KEY_TYPE);
    }

    public void setType(String type) {
        put(KEY_TYPE, type);
    }

    /** One line for logs: the name and type; status messages give their video status. */
    public String getStatus() {
        return getName() + "/" + getType();
    }

    /** The message as it goes on the wire (a copy). */
    public JSONObject toJSON() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toJSON().toString();
    }

    /** Reads a message from its wire text, as the class its name selects. */
    public static SyncMessage fromJSON(String text) throws JSONException {
        return fromJSON(new JSONObject(text));
    }

    public static SyncMessage fromJSON(JSONObject json) {
        String name = json.optString(KEY_NAME, "");
        switch (name) {
            case HelloMessage.NAME:
                return new HelloMessage(json);
            case OllehMessage.NAME:
                return new OllehMessage(json);
            case VideoStatusMessage.NAME:
                return new VideoStatusMessage(json);
            case SenderTestGetVideoInfoMessage.NAME:
                return new SenderTestGetVideoInfoMessage(json);
            case SyncMessageEvent.NAME:
                return new SyncMessageEvent(json);
            default:
                return new SyncMessage(json);
        }
    }

    // ------------------------------------------------------------------
    // Field access; a null value removes the key.
    // ------------------------------------------------------------------

    public final void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public final String getString(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public final long getLong(String key, long fallback) {
        return json.optLong(key, fallback);
    }

    public final boolean getBoolean(String key) {
        return json.optBoolean(key, false);
    }
}
