// Stand-in for Google Play services' cast.CastDevice (not served here): a Cast receiver device as
// a media route carries it in its extras; its address and port are where the stand-in Cast
// connection goes (a stand-in Chromecast on loopback).
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class CastDevice implements Serializable {
    private static final String EXTRA_KEY = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String deviceId;
    private final String friendlyName;
    private final String modelName;
    private final String deviceVersion;
    private final InetAddress inetAddress;
    private final int servicePort;

    public CastDevice(String deviceId, String friendlyName, String modelName, String deviceVersion,
                      InetAddress inetAddress, int servicePort) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.deviceVersion = deviceVersion;
        this.inetAddress = inetAddress;
        this.servicePort = servicePort;
    }

    /** The device a route's extras hold, or null when they hold none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) return null;
        Object d = extras.getSerializable(EXTRA_KEY);
        return d instanceof CastDevice ? (CastDevice) d : null;
    }

    public void putInBundle(Bundle extras) {
        extras.putSerializable(EXTRA_KEY, this);
    }

    public String getDeviceId() { return deviceId; }
    public String getFriendlyName() { return friendlyName; }
    public String getModelName() { return modelName; }
    public String getDeviceVersion() { return deviceVersion; }
    public InetAddress getInetAddress() { return inetAddress; }
    public int getServicePort() { return servicePort; }
    public boolean hasIPv4Address() { return inetAddress instanceof Inet4Address; }
    public boolean hasIPv6Address() { return inetAddress instanceof Inet6Address; }

    public boolean isOnLocalNetwork() {
        return inetAddress != null && (inetAddress.isLoopbackAddress() || inetAddress.isSiteLocalAddress()
                || inetAddress.isLinkLocalAddress());
    }

    @Override
    public String toString() {
        return String.format("\"%s\" (%s) %s:%d", friendlyName, deviceId,
                inetAddress == null ? "" : inetAddress.getHostAddress(), servicePort);
    }
}
