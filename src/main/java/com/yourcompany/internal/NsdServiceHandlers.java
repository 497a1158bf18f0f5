/*
 * Turns resolved NSD services into SsdpInstance objects through one ServiceInfoMapper per service
 * type. resolveService creates the mapper on first use with createHandler and keeps it in a static
 * map for later lookups.
 */
package com.yourcompany.internal;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = 16)
public class NsdServiceHandlers {

    /**
     * Shared by all callers; getHandler and putHandler synchronize on the class for every access.
     */
    @VisibleForTesting
    public static final Map<String, ServiceInfoMapper> handlers =
        new HashMap<>();

    @Nullable
    public static SsdpInstance resolveService(
        @NonNull NsdServiceInfo nsdServiceInfo
    ) {
        String serviceType = nsdServiceInfo.getServiceType();

        ServiceInfoMapper handler = getHandler(serviceType);

        if (handler != null) {
            return handler.map(nsdServiceInfo);
        }

        // Only known types are cached; an unknown service type returns null and goes through
        // createHandler again on each call.
        handler = createHandler(serviceType);

        if (handler != null) {
            putHandler(serviceType, handler);
            return handler.map(nsdServiceInfo);
        }

        return null;
    }

    @Nullable
    public static synchronized ServiceInfoMapper getHandler(
        @NonNull String key
    ) {
        return handlers.get(key);
    }

    public static synchronized void putHandler(
        @NonNull String key,
        @NonNull ServiceInfoMapper handler
    ) {
        handlers.put(key, handler);
    }

    @Nullable
    @VisibleForTesting
    public static ServiceInfoMapper createHandler(@NonNull String serviceType) {
        // Service types are compared exactly with the PlatformType keys, so any difference in case
        // or format falls through to null.
        if (PlatformType.AIRPLAY.key.equals(serviceType)) {
            return new DeviceInfoParser();
        }
        if (PlatformType.TIVO.key.equals(serviceType)) {
            return new TivoDeviceInfoProvider();
        }
        if (PlatformType.VIZIOCAST.key.equals(serviceType)) {
            return new VizioMdnsDiscovery();
        }
        return null;
    }
}
