/*
 * Decides whether a discovered device service (SsdpInstance) may be offered for a given screen
 * device type by matching its reported fields against regular-expression filters. isServiceAllowed
 * picks the filter source. It uses the type's configured filter groups when the type is in the
 * config's allowed set, then the type's single configured filter map, and otherwise the caller's
 * default filters. Groups combine as an OR of groups, where each group is an AND of maps and each
 * map is an AND of its keys, all ending in matchesRegex. matchesDeviceRegex applies the same
 * per-key check to a Device's model and name fields.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Logger;

/**
 * Utility class for enforcing inferred allowed device filters
 */
public class AllowedDeviceFilter {
    
    public static final String TAG = "AllowedDeviceFilter";
    
    // supported filter params for matching device in inferred screen devices
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_FRIENDLY_NAME = "friendlyName";
    public static final String KEY_MODEL_NAME = "modelName";
    public static final String KEY_MODEL_NUMBER = "modelNumber";
    public static final String KEY_INTERNAL_IP = "internalIP";
    /**
     * These two keys match the toString() text of their service fields rather than a plain string
     * field.
     */
    public static final String KEY_IS_ON_LOCAL_NETWORK = "isOnLocalNetwork";
    public static final String KEY_HAS_IPV6 = "hasIPv6";

    /**
     * Return if the passed device service's filter values match all of the passed
     * filters configured for given belsario device type
     *
     * If there are multiple filter groups, then if ANY of the filter_group arrays match,
     * return true. Example:
     *     [ [ {"manufacturer":"Roku", "modelNumber":"5500X"} ],
     *       [ {"manufacturer":"Roku", "modelNumber":"5500EG"} ] ]
     * In above case, if the manufacturer is Roku AND modelNumber is either 5500X OR 5500EG
     * then returns true.
     *
     * If there are no config filters, the passed default filters are used.
     */
    public static boolean isServiceAllowed(@NonNull SsdpInstance deviceService,
                                                  @NonNull ScreenType2 belsarioDeviceType,
                                                  @NonNull Map<String, String> defaultFilters) {

        Logger.v(TAG, "isServiceOfDeviceType " + belsarioDeviceType + " with default inferDeviceFilters " + defaultFilters);

        // to fetch the allowed filter groups
        ScreenDeviceConfig screenDeviceConfig = null;
        boolean isServiceAllowed = false;

        // Any exception from the config lookups or the matching below is logged and falls through
        // to matching against defaultFilters at the bottom.
        try {

            // Get screenDeviceConfig of belsarioDeviceType
            Set<String> allowedDevicesSet = ConfigManager.getInstance().getAllowedDeviceSet();
            // A null set, or a type absent from it, leaves screenDeviceConfig null so the caller's
            // defaults decide; only types in the set consult their own config.
            if (allowedDevicesSet != null && allowedDevicesSet.contains(belsarioDeviceType.key)) {
                screenDeviceConfig = belsarioDeviceType.getConfig();
            }

            if (screenDeviceConfig != null) {

                // use client config parameter inferDeviceFilters if present, else use default filters, if available
                ArrayList<ArrayList<ConcurrentHashMap<String, String>>> allowedFilters = screenDeviceConfig.mMutuallyExclusiveFilters;
                // Filter groups take precedence; an empty list is treated like a missing one and
                // drops to the flat map below.
                if (allowedFilters != null && allowedFilters.size() > 0) {
                    Logger.v(TAG, "Use config inferDeviceFilters " + allowedFilters);
                    isServiceAllowed = matchesAnyFilterGroup(deviceService, allowedFilters);

                } else {
                    Map<String, String> allowedFilterMap = screenDeviceConfig.mFilters;
                    if (allowedFilterMap != null && allowedFilterMap.size() > 0) {
                        Logger.v(TAG, "Use config inferDeviceFilters " + allowedFilterMap);
                        // Reassigning the parameter swaps the defaults only for this call; the
                        // caller's map itself is not modified.
                        defaultFilters = allowedFilterMap;
                    }

                    isServiceAllowed = matchesFilterMap(deviceService, defaultFilters);
                }

                // Returning here reserves the default-filter match at the bottom for types with no
                // config or a failed lookup.
                return isServiceAllowed;
            }

        } catch (Exception e) {
            Logger.w(TAG, "EXCEPTION in fetching allowedDeviceSet/screenDeviceConfig from config");
        }

        // no clientConfig filters case, use default filters
        isServiceAllowed = matchesFilterMap(deviceService, defaultFilters);
        return isServiceAllowed;
    }

    /**
     * Stops at the first group whose maps all match; an empty outer list yields false, though
     * isServiceAllowed only calls this with a non-empty one.
     */
    public static boolean matchesAnyFilterGroup(@NonNull SsdpInstance service, ArrayList<ArrayList<ConcurrentHashMap<String, String>>> allowedFilters) {
        for (ArrayList<ConcurrentHashMap<String, String>> filterMapList : allowedFilters) {
            if (matchesAllFilters(service, filterMapList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every map in the group must match; an empty group matches vacuously and returns true.
     */
    public static boolean matchesAllFilters(@NonNull SsdpInstance service, ArrayList<ConcurrentHashMap<String, String>> filterMapList) {
        for (ConcurrentHashMap<String, String> filterMap : filterMapList) {
            if (!matchesFilterMap(service, filterMap)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at the first key whose regex rejects its field. String.matches needs the whole
     * value to match, so for manufacturer "Roku Inc" the regex "Roku" fails while "Roku.*" passes.
     * An empty map, or one holding only unknown keys, returns true.
     */
    public static boolean matchesFilterMap(@NonNull SsdpInstance service, @NonNull Map<String, String> filterMap) {
        for (Map.Entry<String, String> entry: filterMap.entrySet()) {
            String key = entry.getKey();
            String valureRegex = entry.getValue();
            try {
                switch (key) {
                    case KEY_MANUFACTURER:
                        if (!matchesRegex(service.manufacturer, valureRegex)) return false;
                        break;
                    case KEY_FRIENDLY_NAME:
                        if (!matchesRegex(service.friendlyName, valureRegex)) return false;
                        break;
                    case KEY_MODEL_NAME:
                        if (!matchesRegex(service.modelName, valureRegex)) return false;
                        break;
                    case KEY_MODEL_NUMBER:
                        if (!matchesRegex(service.modelNumber, valureRegex)) return false;
                        break;
                    case KEY_INTERNAL_IP:
                        if (!matchesRegex(service.ipAddress, valureRegex)) return false;
                        break;
                    case KEY_IS_ON_LOCAL_NETWORK:
                        if (!matchesRegex(service.onLocalNetwork.toString(), valureRegex)) return false;
                        break;
                    case KEY_HAS_IPV6:
                        if (!matchesRegex(service.ipv6Supported.toString(), valureRegex)) return false;
                        break;
                }
            } catch (Exception e) {
                Logger.e(TAG, "EXCEPTION while checking service filter");
            }
        }
        return true;
    }

    /**
     * Same whole-string, per-key check as matchesFilterMap, but against a Device and only for
     * model name, model number and friendly name; other keys, a null map and an empty map all
     * leave the result true.
     */
    public static boolean matchesDeviceRegex(@NonNull Map<String, String> regexMap, @NonNull Device device) {
        if (regexMap != null) {
            for (Map.Entry<String, String> entry: regexMap.entrySet()) {
                String key = entry.getKey();
                String regex = entry.getValue();
                try {
                    switch (key) {
                        case KEY_MODEL_NAME:
                            if (!device.modelName.matches(regex)) return false;
                            break;
                        case KEY_MODEL_NUMBER:
                            if (!device.modelNumber.matches(regex)) return false;
                            break;
                        case KEY_FRIENDLY_NAME:
                            if (!device.friendlyName.matches(regex)) return false;
                            break;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Error checking device filter");
                }
            }
        }
        return true;
    }

    /**
     * Null text or pattern yields false with a warning instead of an exception, so a service
     * missing a field fails any filter on that field.
     */
    @VisibleForTesting
    public static boolean matchesRegex(@NonNull String text, @NonNull String matcher) {
        if ((text != null) && (matcher != null)) {
            return text.matches(matcher);
        } else {
            Logger.w(TAG, "FOUND NULL text or matcher while matching regex");
            return false;
        }
    }

}
