/*
 * Turns an NsdServiceInfo into a model object in fixed steps. A subclass supplies a fresh instance
 * through createModel, map fills the fields common to every service, and the subclass reads its
 * own attributes in applyAttributes. Each step runs only on the platform level that provides its
 * data, so on older devices the model comes back partly filled.
 */
package com.yourcompany.internal;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Houses the structure needed to construct a model from {@link NsdServiceInfo}
 * in a consistent way.
 */
public abstract class NsdInfoMapper<T extends SsdpInstance> implements ServiceInfoMapper<T> {

    @NonNull
    public abstract T createModel();

    @Override
    @NonNull
    public T map(@NonNull NsdServiceInfo nsdServiceInfo) {
        T build = createModel();

        // API 16 adds the host and service name, and API 21 adds the attributes map; below 16 the
        // model is returned as createModel left it.
        final int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            applyServiceInfo(build, nsdServiceInfo);
        }

        if(sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String, byte[]> attributes = nsdServiceInfo.getAttributes();

            // A null attribute map skips applyAttributes rather than passing null to it.
            if (attributes != null) {
                applyAttributes(attributes, build);
            }
        }

        return build;
    }

    /** Build the model object with available {@link NsdServiceInfo} data */
    @RequiresApi(api = 16)
    public void applyServiceInfo(@NonNull SsdpInstance build, @NonNull NsdServiceInfo nsdServiceInfo) {
        build.ipAddress = nsdServiceInfo.getHost().getHostAddress();
        build.useIpAsInternalMapId();
        // The service name fills deviceId, friendlyName and serviceUuid alike.
        build.deviceId = nsdServiceInfo.getServiceName();
        build.friendlyName = nsdServiceInfo.getServiceName();
        build.serviceUuid = nsdServiceInfo.getServiceName();
    }

    /** Build the model object with available ByteArray data taken from the attributes Map */
    @RequiresApi(api = 21)
    public abstract void applyAttributes(@NonNull Map<String, byte[]> attributes, @NonNull T mBuilder);

    @RequiresApi(api = 19)
    public String getAttribute(@NonNull String key, @NonNull Map<String, byte[]> attributes) {
        try {
            // A missing key gives null from get, which makes the String constructor throw, so the
            // method returns UNKNOWN, as it does for any other failure.
            return new String(attributes.get(key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }
}
