package com.yourcompany.internal;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

/**
 * Maps {@link NsdServiceInfo} to {@link SsdpInstance} object
 */
public interface ServiceInfoMapper<T extends SsdpInstance> {
    /**
     * Map to another service info
     *
     * @param serviceInfo android service info
     * @return a SsdpInstance object
     */
    @NonNull
    T map(@NonNull NsdServiceInfo serviceInfo);
}
