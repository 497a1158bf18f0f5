package com.yourcompany.internal;

/**
 * The protocol through which a service of a device was found. key is the discovery type string:
 * the SSDP search target for SSDP services, the DNS-SD service type for mDNS services, null for
 * the rest.
 */
public enum PlatformType {
    UNKNOWN(null, false),
    TEST(null, false),
    DIAL("urn:dial-multiscreen-org:service:dial:1", true),
    ECP("roku:ecp", true),
    SONY_IRCC("urn:schemas-sony-com:service:IRCC:1", true),
    SONY_SCALAR_WEB_API("urn:schemas-sony-com:service:ScalarWebAPI:1", true),
    LG_WEBOS("urn:lge-com:service:webos-second-screen:1", true),
    UDAP(null, false),
    UPNP_ROOT("upnp:rootdevice", true),
    AV_TRANSPORT("urn:schemas-upnp-org:service:AVTransport:1", true),
    CONNECTION_MANAGER("urn:schemas-upnp-org:service:ConnectionManager:1", true),
    MEDIA_RENDERER("urn:schemas-upnp-org:device:MediaRenderer:1", true),
    RENDERING_CONTROL("urn:schemas-upnp-org:service:RenderingControl:1", true),
    WAN_DEVICE("urn:schemas-upnp-org:device:WANDevice:1", true),
    WIFI_DEVICE("urn:schemas-wifialliance-org:device:WFADevice:1", true),
    GOOGLECAST("_googlecast._tcp.", false),
    SAMSUNG_MSF(null, false),
    VIZIOCAST("_viziocast._tcp.", false),
    AIRPLAY("_airplay._tcp.", false),
    TIVO("_tivo-device._tcp.", false);

    public final String key;
    public final boolean ssdp;

    PlatformType(String key, boolean ssdp) {
        this.key = key;
        this.ssdp = ssdp;
    }

    /** True for services found by the SSDP scanner; their instances are SsdpInstance2. */
    public boolean isSsdp() {
        return ssdp;
    }

    /** True when some screen type is served through this protocol. */
    public boolean isSupported() {
        for (ScreenType2 screenType : ScreenType2.values()) {
            if (screenType.supportsPlatform(this)) {
                return true;
            }
        }
        return false;
    }
}
