/*
 * Static capability table for each kind of screen device. Each constant records whether the device
 * is discoverable, whether it needs pairing and at what auth level, and which app, media, volume
 * and input controls it supports. It also names two classes and a timeout in milliseconds. All
 * values are fixed at declaration.
 */
package com.yourcompany.internal;

public enum DeviceType {

    /**
     * Constants with no real handler put Class.class in both class slots, so usesChromecastHandler
     * returns false for them instead of throwing.
     */
    ANDROID                      (false, false, 0, false, false, false, false, false, Class.class,                   Class.class, 90000),
    UNKNOWN                      (true , false, 0, false, false, false, false, false, Class.class,                   Class.class, 90000),
    BAD_DEVICE                   (true , false, 0, false, false, false, false, false, Class.class,                   Class.class, 90000),

    /**
     * These TEST_ constants put null in the second class slot, so code using pairingClass must
     * check for null. TEST_DEVICE_PAIRING is the exception.
     */
    TEST_DEVICE                  (true , false, 3, true , true , true , false, false, SyncController.class, null,     90000),
    TEST_DEVICE_WITH_NO_APP_INSTALL(true , false, 3, true , false, false, false, false, SyncController.class, null,     90000),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL(true , true, 3, true , true , false, false, false, SyncController.class, null,     90000),
    TEST_DEVICE_PAIRING          (true , true , 3, true , true , true , false, false, SyncController.class, SyncLaunchConnection.class, 90000),

    WAN_DEVICE                   (true , false, 0, false, false, false, false, false, Class.class,                   Class.class, 90000),
    WIFI_DEVICE                  (true , false, 0, false, false, false, false, false, Class.class,                   Class.class, 90000),
    APPLETV                      (true , false, 0, true , false, false, true , false, Class.class,                   Class.class, 90000),
    ROKU                         (true , false, 0, true , true , true , true , false, RokuAppConnector.class,         SyncLaunchConnection.class, 90000),

    FIRETV                       (true , false, 0, true , true , false, true , false, DialAppLauncher.class, SyncLaunchConnection.class, 90000),

    /**
     * The only constant whose launcherClass is GoogleCastScreen, and so the only one for which
     * usesChromecastHandler returns true.
     */
    CHROMECAST                   (true , false, 0, false, false, false, true,  true , GoogleCastScreen.class,            GoogleCastConnection.class, 90000),

    LG_NETCAST                   (true , true , 6, true , true , true , true , false, DialUdapConnection.class,      SyncLaunchConnection.class, 90000),

    LG_WEBOS                     (true, true, 3, false, false, false, true, false, LgWebOsChannel.class, SyncLaunchConnection.class,                  90000),
    LG_WEBOS__FULL_APP           (true , true , 3, true , true , false, true , false, LgWebOsDevice.class,           SyncLaunchConnection.class, 90000),
    VIZIO_SMARTCAST              (true , true , 4, false, false, false, true , false, VizioCastDevice2.class,        SyncLaunchConnection.class, 90000),
    VIZIO                        (true , false, 0, false, false, false, true , false, DialChannel.class,             SyncLaunchConnection.class, 90000),

    /**
     * SONYTV_2014 and SONY_BDP are the only constants with 120000 ms (2 minutes); all the others
     * use 90000 ms (90 s).
     */
    SONYTV_2014                  (true , true , 4, false, false, false, true , false, SonyAppLauncher.class,         SyncLaunchConnection.class, 120000),
    SONY_BDP                     (true, false, 0, false, false, false, true,  false, DialConnectionStrategy.class,   SyncLaunchConnection.class, 120000),

    SAMSUNGTV_SMART              (true , false, 0, true , true , false, true , false, AppStoreController.class, SyncLaunchConnection.class, 90000),
    SAMSUNGTV_TIZEN              (true , false, 0, true , true , false, true , false, AppStoreController.class, SyncLaunchConnection.class, 90000),

    XBOX_ONE                     (true , false, 0, true , false, false, true , false, SafeCommandService.class, SyncLaunchConnection.class, 90000);

    /**
     * The constructor takes authLevel third, right after pairingRequired, even though it is
     * declared last among the final fields.
     */
    public final boolean discoverable;
    public final boolean pairingRequired;
    public final boolean supportsAppLaunch;
    public final boolean supportsAppStop;
    public final boolean supportsMediaControl;
    public final boolean supportsVolume;
    public final boolean supportsInputControl;
    /**
     * Values used here are 0, 3, 4 and 6; TEST_DEVICE and TEST_DEVICE_WITH_NO_APP_INSTALL have 3
     * with pairingRequired false.
     */
    public final int     authLevel;

    /**
     * These three fields are not final. Reassigning one changes it for every user of that
     * constant, because each enum constant is a single shared instance.
     */
    public Class        launcherClass;
    public Class        pairingClass;
    public int          timeoutMs;

    /**
     * Arguments run discoverable, pairingRequired, authLevel, then the five capability flags in
     * the order launch, stop, media, volume, input, then the two classes and the timeout; the
     * table columns follow this order.
     */
    private DeviceType(boolean discoverable,
                       boolean pairingRequired,
                       int authLevel,
                       boolean supportsAppLaunch,
                       boolean supportsAppStop,
                       boolean supportsMediaControl,
                       boolean supportsVolume,
                       boolean supportsInputControl,
                       Class   launcherClass,
                       Class   pairingClass,
                       int     timeoutMs) {
        this.discoverable          = discoverable;
        this.pairingRequired       = pairingRequired;
        this.authLevel             = authLevel;
        this.supportsAppLaunch     = supportsAppLaunch;
        this.supportsAppStop       = supportsAppStop;
        this.supportsMediaControl  = supportsMediaControl;
        this.supportsVolume        = supportsVolume;
        this.supportsInputControl  = supportsInputControl;
        this.launcherClass         = launcherClass;
        this.pairingClass          = pairingClass;
        this.timeoutMs             = timeoutMs;
    }

    public boolean usesChromecastHandler() {
        // launcherClass is dereferenced directly; every constant declared here supplies a non-null
        // one.
        return (launcherClass.equals(GoogleCastScreen.class));
    }
}
