/*
 * Models a cast receiver found through the media router, filling the inherited device fields from
 * the CastDevice in the route extras. getDeviceType checks the config's allowed-device set and the
 * filter list in matchesVizioFilters to decide whether to report BAD_DEVICE, and otherwise picks a
 * screen type from the model name. copyFrom, readJson, describe and toDetailedString extend the
 * inherited versions with the route, the cast device and the service port.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

public class GoogleCastDevice extends SsdpInstance {

    public static final String TAG = "t5";

    /**
     * Config paths: a boolean that switches the filtering on, read with a default of true, and a
     * filter array with a built-in fallback.
     */
    public static final String SHOULD_FILTER_VIZIO_KEY = "data.items.discoveryModule.scanners.googleCast.shouldFilterGooglecastOfVizioSmartcast";
    public static final String VIZIO_FILTERS_KEY = "data.items.discoveryModule.scanners.googleCast.vizioSmartcastFilters";

    /*
     * Route this device was discovered from
     */
    public MediaRouter.RouteInfo routeInfo = null;

    /**
     * Null when the route extras carry no cast device or after readJson; describe and
     * toDetailedString then print an empty string for it.
     */
    public CastDevice castDevice = null;

    public int servicePort = 0;

    public GoogleCastDevice() {
        super();

        this.serviceType = PlatformType.GOOGLECAST;

    }

    public GoogleCastDevice(MediaRouter.RouteInfo ri) {

        super();

        this.routeInfo = ri;
        // If the extras hold no cast device, only routeInfo and serviceType are set and the
        // inherited fields keep their defaults.
        this.castDevice = CastDevice.getFromBundle(ri.getExtras());
        this.serviceType = PlatformType.GOOGLECAST;

        if (null != castDevice) {
            this.serviceUuid = castDevice.getDeviceId();

            String theIpAddress = castDevice.getInetAddress().getHostAddress();
            Logger.i(TAG, "hostAddress " + theIpAddress);
            Logger.i(TAG, "isOnLocalNetwork " + castDevice.isOnLocalNetwork());
            Logger.i(TAG, "hasIPv4Address " + castDevice.hasIPv4Address());
            Logger.i(TAG, "hasIPv6Address " + castDevice.hasIPv6Address());

            // An empty host address is replaced by a fixed placeholder, so ipAddress and
            // internalMapId are never empty here.
            if (TextUtils.isEmpty(theIpAddress)) {
                theIpAddress = "0.0.0.0";
            }

            this.ipAddress = theIpAddress;
            this.internalMapId = theIpAddress;

            this.onLocalNetwork = castDevice.isOnLocalNetwork();
            this.ipv6Supported = castDevice.hasIPv6Address();

            // deviceId and serviceUuid both come from the same cast device id.
            this.deviceId = castDevice.getDeviceId();
            this.deviceVersion = castDevice.getDeviceVersion();
            this.friendlyName = castDevice.getFriendlyName();
            this.modelName = castDevice.getModelName();
            this.servicePort = castDevice.getServicePort();

        }

    }

    public void copyFrom(GoogleCastDevice other) {
        super.copyFrom(other);

        // References are shared, not cloned: both instances then hold the same route and cast
        // device objects.
        this.routeInfo = other.routeInfo;
        this.castDevice = other.castDevice;
        this.servicePort = other.servicePort;
    }

    @Override
    public String describe() {
        String s = super.describe();

        final String castDeviceString = castDevice == null ? "" : castDevice.toString();

        return String.format("%s %s", s, castDeviceString);
    }

    @Override
    public ScreenType2 getDeviceType() {
        try {
            Set<?> allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
            if (allowedDeviceSet != null) {
                // BAD_DEVICE needs all three: that screen type allowed in config, filtering
                // switched on, and matchesVizioFilters true; && stops at the first false, so the
                // filters are evaluated only when both earlier checks pass.
                if (allowedDeviceSet.contains(ScreenType2.VIZIO_SMARTCAST.key) &&
                        JSONReader.getBoolean(ConfigManager.getInstance().getJson(), SHOULD_FILTER_VIZIO_KEY, true) &&
                        matchesVizioFilters()) {
                    return ScreenType2.BAD_DEVICE;
                }
            }
        } catch (ConfigDBException e) {
            // A config read failure is logged and classification falls through to the model-name
            // check.
            Logger.e("LOG_TAG", "Config is not active");
            Logger.wtf();
        }

        // Lowercasing makes the substring test case-insensitive; any other model name yields
        // CHROMECAST.
        if (modelName.toLowerCase().contains("bravia")) {
            return ScreenType2.SONY_ANDROID_TV;
        } else {
            return ScreenType2.CHROMECAST;
        }
    }

    @VisibleForTesting
    public Boolean matchesVizioFilters() {
        try {
            // The built-in filter tests modelName against a pattern: "A12-B3" matches (capital
            // letter, two digits, hyphen, capital letter, digit), while "a12-B3" does not.
            JSONObject vizioModeNameFilter = new JSONObject();
            vizioModeNameFilter.put("property", "modelName");
            vizioModeNameFilter.put("matcher", "^[A-Z][0-9][0-9]([a-z]|[0-9])*?-[A-Z][0-9]$");
            JSONArray defaultVizioFilters = new JSONArray();
            defaultVizioFilters.put(vizioModeNameFilter);

            // defaultVizioFilters is passed as the fallback for the config lookup at
            // VIZIO_FILTERS_KEY.
            JSONArray configsFilters = JSONReader.getJSONArray(
                    ConfigManager.getInstance().getJson(),
                    VIZIO_FILTERS_KEY,
                    defaultVizioFilters
            );

            return AllowedDeviceFilter.matchesAllFilters(this, ScreenDeviceConfig.deserializeFilters(configsFilters));
        } catch (JSONException e) {
            Logger.e(TAG, "JSON array while checking googlecast of vizio smartcast");
            Logger.wtf();
        }

        // A JSON error is logged and counted as no match, so the device is not reported as
        // BAD_DEVICE for it.
        return false;
    }

    @Override
    public void readJson(JSONObject jsonObj) {
        super.readJson(jsonObj);
        try {
            // Cast-specific fields are not read from JSON; they are reset so an instance reused
            // for deserialization keeps no old route, cast device or port.
            this.routeInfo = null;
            this.castDevice = null;
            this.servicePort = 0;
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String toDetailedString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toDetailedString());
        sb.append("\n");
        sb.append("[CastDevice     ] ").append(castDevice == null ? "" : castDevice.toString());
        sb.append("\n");
        sb.append("[IP Address     ] ").append(ipAddress);
        sb.append("\n");
        sb.append("[Service Port   ] ").append(servicePort);
        sb.append("\n");
        sb.append("-----------------");

        return sb.toString();
    }

}
