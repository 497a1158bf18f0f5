/*
 * Keeps a per-thread map of string context values, created on the first put. Threads started from
 * this one inherit it as an independent copy. Reads return null while the thread has no map. clear
 * drops the map, so the next put starts a fresh one.
 */
package com.yourcompany.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ThreadLocalMdcAdapter implements MDCAdapter {

    private InheritableThreadLocal<Map<String, String>> threadLocalMap
            = new InheritableThreadLocal<Map<String, String>>() {

        // child threads get their own copy of the parent's map
        @Override
        public Map<String, String> childValue(Map<String, String> parentValue) {
            // The child gets a copy, so later puts in either thread stay invisible to the other.
            if (parentValue == null)
                return null;
            HashMap<String, String> hashMap = new HashMap<String, String>(parentValue);
            return hashMap;
        }
    };

    public void put(String key, String val) {
        // A null key is rejected; a null value is stored as given.
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        Map<String, String> map = threadLocalMap.get();
        if (map == null) {
            map = new HashMap<String, String>();
            threadLocalMap.set(map);
        }
        map.put(key, val);
    }

    public String get(String key) {
        Map<String, String> map = threadLocalMap.get();
        if ((map != null) && (key != null)) {
            return (String) map.get(key);
        } else {
            return null;
        }
    }

    public void remove(String key) {
        Map<String, String> map = threadLocalMap.get();
        if (map != null) {
            map.remove(key);
        }
    }

    public void clear() {
        Map<String, String> map = threadLocalMap.get();
        if (map != null) {
            map.clear();
            threadLocalMap.remove();
        }
    }

    /**
     * Unlike getCopyOfContextMap, this returns the map's own key set, which follows later puts and
     * removes on this thread.
     */
    public Set<String> getKeySet() {
        Map<String, String> map = (Map<String, String>) threadLocalMap.get();
        if (map != null)
            return map.keySet();
        else
            return null;
    }

    public Map<String, String> getCopyOfContextMap() {
        Map<String, String> oldMap = threadLocalMap.get();
        if (oldMap != null) {
            Map<String, String> newMap = new HashMap<String, String>(oldMap);
            return newMap;
        } else {
            return null;
        }
    }

    public void setContextMap(Map<String, String> contextMap) {
        // The caller's map is copied, so later changes to it do not reach this thread's context.
        threadLocalMap.set(new HashMap<>(contextMap));
    }
}
