package com.yourcompany.internal;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple cached item that stores arbitrary JSON.
 * <p/>
 * The name of the configuration is the raw JSON string.
 */
public class JsonConfig implements CachedItem
{
    /**
     * The raw JSON doubles as the cache name, so configs with identical text share a name.
     * Whitespace or key-order differences give different names.
     */
    public final String json;
    public final Date timestamp;

    /**
     * Constructor.
     *
     * @param json The serialized JSON.
     */
    public JsonConfig(String json)
    {
        this(json, null);
    }

    /**
     * Constructor.
     *
     * @param json The serialized JSON.
     * @param timestamp The optional timestamp.
     */
    public JsonConfig(String json, Date timestamp)
    {
        // Rejected here so that getName never returns null. The timestamp, by contrast, may be
        // null.
        if (json == null)
        {
            throw new NullPointerException("The JSON may not be null.");
        }

        this.json = json;
        this.timestamp = timestamp;
    }

    @Override
    public String getName()
    {
        return json;
    }

    @Override
    public Date getTimestamp()
    {
        return timestamp;
    }

    @Override
    public JSONObject toJson()
    {
        // Parses on every call, so each caller gets its own JSONObject. Malformed text surfaces
        // here as an unchecked exception, not at construction.
        try
        {
            return new JSONObject(json);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException("The configuration is invalid.", e);
        }
    }
}
