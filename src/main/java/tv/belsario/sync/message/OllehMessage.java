package tv.belsario.sync.message;

import org.json.JSONObject;

/** Olleh ({"name": "olleh", "type": "evt"}): the TV app leaves the channel. */
public class OllehMessage extends SyncMessage {

    public static final String NAME = "olleh";

    public OllehMessage() {
        super(NAME, TYPE_EVENT);
    }

    public OllehMessage(JSONObject json) {
        super(json);
    }
}
