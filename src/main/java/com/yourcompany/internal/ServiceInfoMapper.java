package com.yourcompany.internal;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

/**
 * Maps {@link NsdServiceInfo} to {@link DeviceService} object
 */
public interface ServiceInfoMapper<T extends DeviceService> {
    /**
     * Map to another service info
     *
     * @param serviceInfo android service info
     * @return a DeviceService object
     */
    @NonNull
    T map(@NonNull NsdServiceInfo serviceInfo);
}
