/*
 * Interface for a key-value store with typed put and get for String, Integer, Long, Double and
 * Boolean values, plus getAll as a map and remove by key. SEPARATOR is a shared "_" constant.
 */
package com.yourcompany.internal;

import java.util.Map;

public interface TypedPreferences {
    String SEPARATOR = "_";

    void putString(String key, String value);

    void putInteger(String key, Integer value);

    void putLong(String key, Long value);

    void putDouble(String key, Double value);

    void putBoolean(String key, Boolean value);

    String getString(String key);

    Integer getInteger(String key);

    Long getLong(String key);

    Double getDouble(String key);

    Boolean getBoolean(String key);

    Map<String, Object> getAll();

    Object remove(String key);
}
