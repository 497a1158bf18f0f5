package tv.belsario.utils.model.session.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The host's custom attributes for this app session, sent with every metrics event.
 */
public class AppSessionModel {

    public static AppSessionModel instance;

    public JSONObject customAttributes = new JSONObject();

    public static synchronized AppSessionModel getInstance() {
        if (instance == null) {
            instance = new AppSessionModel();
        }
        return instance;
    }

    /**
     * Replaces all custom attributes; null clears them.
     */
    public synchronized void setCustomAttributes(@Nullable JSONObject attributes) {
        customAttributes = new JSONObject();
        addCustomAttributes(attributes);
    }

    /**
     * Adds the given attributes, replacing ones of the same name.
     */
    public synchronized void addCustomAttributes(@Nullable JSONObject attributes) {
        if (attributes == null) {
            return;
        }
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                customAttributes.put(key, attributes.opt(key));
            } catch (JSONException ignored) {
                // a null key cannot come out of a JSONObject
            }
        }
    }

    /**
     * A copy of the current attributes.
     */
    @NonNull
    public synchronized JSONObject getCustomAttributes() {
        try {
            return new JSONObject(customAttributes.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
