/*
 * Builds maps from device attribute names to regular expressions for a given screen type.
 * getFilters dispatches on the type and returns a new map on each call, which is empty for any
 * type without its own filter set. Callers can change the map they get without affecting later
 * calls.
 */
package com.yourcompany.internal;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceFilterFactory {

    public ConcurrentHashMap<String, String> getFilters(ScreenType2 screenType) {

        switch (screenType) {

            case FIRETV: {
                return getFireTvFilters(screenType);
            }

            case XBOX_ONE: {
                return getXboxFilters(screenType);
            }

            default: {
                return new ConcurrentHashMap<>();
            }

        }
    }

    public final ConcurrentHashMap<String, String> getFireTvFilters(ScreenType2 screenType) {
        ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<>();
        // The (?i) flag makes the match case-insensitive, and the surrounding .* lets the text
        // appear anywhere in the manufacturer value.
        filters.put("manufacturer", "^(?i).*(amazon).*$");
        return filters;
    }

    public final ConcurrentHashMap<String, String> getXboxFilters(ScreenType2 screenType) {
        ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<>();
        filters.put("manufacturer", "^(?i).*(microsoft).*$");
        filters.put("modelName","^(?i).*(xbox one).*$");

        return filters;
    }
}
