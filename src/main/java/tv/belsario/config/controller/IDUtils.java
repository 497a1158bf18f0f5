package tv.belsario.config.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import tv.belsario.config.api.ConfigManager;

/**
 * This phone's id and name as the SDK reports them to TVs and the backend. The id is the Android
 * id, or, where the system gives none, a random id kept in the app's preferences, so it stays the
 * same across runs.
 */
public final class IDUtils {
    private static final String PREFS = "belsario_ids";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String deviceId;

    private IDUtils() {
    }

    @SuppressLint("HardwareIds")
    public static synchronized String getMyDeviceID() {
        if (deviceId != null) {
            return deviceId;
        }
        Context context = ConfigManager.getInstance().getContext();
        if (context == null) {
            // Before init there is nowhere to keep an id, so none is made up.
            return null;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        deviceId = id;
        return deviceId;
    }

    /** The name the user gave the phone, or else its maker and model. */
    public static String getMyDeviceName() {
        Context context = ConfigManager.getInstance().getContext();
        String name = context == null ? null
                : Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (TextUtils.isEmpty(name)) {
            name = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return name;
    }
}
