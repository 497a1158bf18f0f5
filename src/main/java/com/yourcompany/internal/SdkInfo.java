package com.yourcompany.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import tv.belsario.config.controller.IDUtils;

/**
 * Who is using the SDK, as launch and pairing requests tell TVs: this phone's device id, the
 * client app's id (the app id given to init) and name. ConfigManager fills it in at init.
 */
public class SdkInfo {
    public static final String DIAL_SERVICE_URN = "urn:dial-multiscreen-org:service:dial:1";

    /** This phone's device id; DEVICE_ID and deviceId are the same value under the two names the callers use. */
    public static String DEVICE_ID;
    public static String deviceId;
    /** The client app's name as the phone shows it. */
    public static String clientName;

    private static final SdkInfo instance = new SdkInfo();

    /** The app id the client app gave to init. */
    public String clientId;

    public static SdkInfo getInstance() {
        return instance;
    }

    public static void init(Context context, String appId) {
        DEVICE_ID = IDUtils.getMyDeviceID();
        deviceId = DEVICE_ID;
        ApplicationInfo appInfo = context.getApplicationInfo();
        clientName = String.valueOf(context.getPackageManager().getApplicationLabel(appInfo));
        instance.clientId = appId;
    }
}
