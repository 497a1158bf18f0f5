/*
 * A cached entry that exposes a name, a timestamp and a JSON form.
 */
package com.yourcompany.internal;

import java.util.Date;

import org.json.JSONObject;

public interface CachedItem {

    JSONObject toJson();

    String getName();

    Date getTimestamp();
}
