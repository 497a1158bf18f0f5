package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * A named event with a JSON payload, in either direction:
 * {"name": "event", "type": "evt", "eventName": ..., "eventData": {...}}.
 */
public class SyncMessageEvent extends SyncMessage {

    public static final String NAME = "event";

    public SyncMessageEvent(String eventName, JSONObject eventData) {
        super(NAME, TYPE_EVENT);
        put("eventName", eventName);
        put("eventData", eventData);
    }

    public SyncMessageEvent(JSONObject json) {
        super(json);
    }

    public String getEventName() {
        return getString("eventName");
    }

    /** The payload; an empty object when the message has none. */
    public JSONObject getEventData() {
        JSONObject data = json.optJSONObject("eventData");
        return data != null ? data : new JSONObject();
    }
}
