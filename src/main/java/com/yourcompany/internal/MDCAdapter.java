package com.yourcompany.internal;

import java.util.Map;

/**
 * Key-value context with String keys and values; remove and clear act on single keys or all.
 */
public interface MDCAdapter {
    void a(String key, String value);

    String a(String key);

    void remove(String key);

    void clear();

    Map<String, String> a();

    void a(Map<String, String> contextMap);
}
