/*
 * Singleton cache of image URLs per guid, each kept in a NamedValue whose name is the URL and
 * whose value is the store time in milliseconds. Every call loads the full map from
 * PreferenceStore under CACHE_KEY and saves the full map back when it changes, so no copy is held
 * in memory between calls. put prunes every expired entry before adding, while get drops only the
 * looked-up entry when it has expired.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.belsario.utils.Logger;

/**
 * Persists image URLs per guid in PreferenceStore. Each entry expires two days after it was stored.
 */
public class GuidImageUrlCache implements ImageCache {
    public static final String CACHE_KEY = "guidImageUrlCache";
    public static final long EXPIRY_MILLIS = TimeUnit.DAYS.toMillis(2);

    public static volatile GuidImageUrlCache instance;

    public final String logTag = "GuidImageUrlCache";

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static GuidImageUrlCache getInstance() {
        if (instance == null) {
            synchronized (GuidImageUrlCache.class) {
                if (instance == null) {
                    instance = new GuidImageUrlCache();
                }
            }
        }
        return instance;
    }


    @Override
    public void put(@NonNull String guid, @NonNull String url) {
        if (guid == null || url == null) {
            return;
        }
        HashMap<String, NamedValue> urlMap = removeExpired(PreferenceStore.getGuidUrlMap(CACHE_KEY));
        urlMap.put(guid, new NamedValue(url, System.currentTimeMillis()));
        PreferenceStore.setGuidUrlMap(CACHE_KEY, urlMap);
    }

    @Nullable
    @Override
    public String get(@NonNull String guid) {
        if (guid == null) {
            return null;
        }
        HashMap<String, NamedValue> urlMap = PreferenceStore.getGuidUrlMap(CACHE_KEY);
        NamedValue nvp = urlMap.get(guid);
        if (nvp != null) {
            // An entry exactly EXPIRY_MILLIS old still counts as valid: stored at t, it is
            // returned at t + 172,800,000 ms and removed one millisecond later; removeExpired uses
            // the same boundary.
            if (System.currentTimeMillis() - nvp.getValue() <= EXPIRY_MILLIS) {
                return nvp.getName();
            } else {
                // The expired entry is removed and the map saved at once, so a read can also write
                // to PreferenceStore.
                urlMap.remove(guid);
                PreferenceStore.setGuidUrlMap(CACHE_KEY, urlMap);
            }
        }
        return null;
    }

    /**
     * Mutates and returns the map it is given; put relies on this to save the pruned map together
     * with the new entry.
     */
    public HashMap<String, NamedValue> removeExpired(HashMap<String, NamedValue> urlMap) {
        Iterator<Map.Entry<String, NamedValue>> it = urlMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, NamedValue> entry = it.next();
            NamedValue nvp = entry.getValue();
            if (System.currentTimeMillis() - nvp.getValue() > EXPIRY_MILLIS) {
                Logger.d(logTag, "Guid Image Url Expired, removed from the list");
                it.remove(); //avoids a ConcurrentModificationException
            }
        }
        return urlMap;
    }

}
