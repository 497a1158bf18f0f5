/*
 * Interface for a string context map: put, get, remove and clear, plus copying out and replacing
 * the whole map.
 */
package com.yourcompany.internal;

import java.util.Map;

public interface MDCAdapter {
    void put(String key, String value);

    String get(String key);

    void remove(String key);

    void clear();

    Map<String, String> getCopyOfContextMap();

    void setContextMap(Map<String, String> contextMap);
}
