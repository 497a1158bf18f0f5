package com.yourcompany.internal;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * The host app's custom metrics attributes for this app session: setCustomAttributes replaces
 * them, addCustomAttributes adds to them (a key given again takes the new value). Every metrics
 * event carries them.
 */
public class AppSessionModel {

    public static final String TAG = "AppSessionModel";

    private static AppSessionModel instance;

    private JSONObject customAttributes = new JSONObject();

    public static synchronized AppSessionModel getInstance() {
        if (instance == null) {
            instance = new AppSessionModel();
        }
        return instance;
    }

    public synchronized void setCustomAttributes(JSONObject attributes) {
        customAttributes = new JSONObject();
        addCustomAttributes(attributes);
    }

    public synchronized void addCustomAttributes(JSONObject attributes) {
        if (attributes == null) return;
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                customAttributes.put(key, attributes.get(key));
            } catch (JSONException e) {
                Logger.w(TAG, "Skipping custom attribute " + key + ": " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * A copy, so later changes do not reach an event already built.
     */
    public synchronized JSONObject getCustomAttributes() {
        try {
            return new JSONObject(customAttributes.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
