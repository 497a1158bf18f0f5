/*
 * A process-wide singleton that holds the remote config and answers questions about it. Callers
 * run initWithoutFetch first to set the app id, the backend and an optional cached config, then
 * call fetchConfigInfo. The fetch either applies the answer (json, sdkMode and configMode
 * together) or drops all three, and it notifies the one-off callback and every registered fetch
 * callback. Section readers go through requireJson and section and throw ConfigDBException when no
 * config is held or a section is absent, while the feature getters fall back to defaults. The IPv6
 * address is looked up and kept apart from the config.
 */
package tv.belsario.config.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.yourcompany.internal.SdkInfo;

import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

/**
 * Holds the app's remote config. fetchConfigInfo GETs it from the backend the URL mode selects,
 * at {base}/config/{appId}; the answer is {"data": {"appId", "ipAddress", "items": {...}}} and
 * the values the SDK reads sit under data.items ("sdkMode", "testMode", "allowedDevices",
 * "discoveryModule", "metricsParams", "uiConfig", "systemConfig"). The last good config is also
 * kept in the app's preferences. Callbacks come on the main thread.
 */
public class ConfigManager {
    public static final String TAG = "ConfigManager";
    /**
     * Prefix for dotted lookups: the feature getters join it with the caller's key, so "testMode"
     * becomes "data.items.testMode".
     */
    private static final String ITEMS = "data.items";
    private static final String PREFS = "belsario_config";

    private static ConfigManager instance;

    private Context context;
    private String appId;
    private boolean forcedTestMode;
    private URLMode urlMode = URLMode.PRODUCTION;

    /**
     * Written by the fetch callbacks and read from other threads; volatile makes each write
     * visible, but json, sdkMode and configMode are updated one after another, not atomically
     * together.
     */
    private volatile JSONObject json;
    private volatile SDKMode sdkMode = SDKMode.INACTIVE;
    private volatile ConfigMode configMode = ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE;
    /**
     * -1 marks that no fetch has started; timeSinceConfigFetchStartedInSeconds then reports 0.
     */
    private volatile long fetchStartedAt = -1;
    private volatile String ipv6Address;
    private final Set<ICommandCallback<SDKMode>> fetchCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Sets the app and backend without fetching. testMode forces test mode on whatever the config
     * says; useCachedConfig loads the config kept from the last good fetch, if any.
     */
    public void initWithoutFetch(Context context, String appId, boolean testMode, boolean useCachedConfig, URLMode urlMode) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        SdkInfo.init(this.context, appId);
        this.forcedTestMode = testMode;
        this.urlMode = urlMode;
        // Clears any earlier config and modes first, so a re-init without a usable cache leaves no
        // config held even if one was fetched before.
        this.json = null;
        this.sdkMode = SDKMode.INACTIVE;
        this.configMode = ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE;
        if (useCachedConfig) {
            // The cache key includes the app id, so one app's cached config is never loaded for
            // another.
            String cached = prefs().getString(cacheKey(), null);
            if (cached != null) {
                try {
                    JSONObject config = new JSONObject(cached);
                    // A cached answer without data.items is skipped but left in place, and only
                    // one that fails to parse is removed. fetchConfigInfo writes the cache only
                    // after seeing ACTIVE, so a cache it wrote restores ACTIVE here.
                    if (items(config) != null) {
                        apply(config);
                    }
                } catch (JSONException e) {
                    Logger.w(TAG, "Dropping unreadable cached config");
                    prefs().edit().remove(cacheKey()).apply();
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public URLMode getUrlMode() {
        return urlMode;
    }

    public void addConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.add(callback);
    }

    public void removeConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.remove(callback);
    }

    /**
     * GETs the config. Success needs a 2xx answer with data.items and an sdkMode of ACTIVE; the
     * config is then kept and callback (and every added fetch callback) gets ACTIVE. Otherwise
     * the config is dropped and they get onFailure.
     */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        String base = urlMode.getBaseUrl();
        // Without init or a backend URL, no request is made; configMode still becomes
        // NO_CONFIG_MODE and the callbacks fail at once, on the calling thread.
        if (appId == null || base == null) {
            configMode = ConfigMode.NO_CONFIG_MODE;
            fail(callback, appId == null ? "ConfigManager not initialized" : "No backend URL set for " + urlMode);
            return;
        }
        configMode = ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE;
        // elapsedRealtime is monotonic, so the elapsed time stays correct across wall-clock
        // changes.
        fetchStartedAt = SystemClock.elapsedRealtime();
        // The app id is URL-encoded, so an id containing a space puts %20 in the path.
        String url = base + "/config/" + Uri.encode(appId);
        Logger.d(TAG, "Fetching config from " + url);
        Map<String, String> headers = new HashMap<>();
        String deviceId = getDeviceID();
        // The device id header is sent only when an id is known.
        if (deviceId != null) {
            headers.put("X-Device-Id", deviceId);
        }
        AsyncHttp.getInstance().get(url, headers, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject response;
                try {
                    response = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                } catch (JSONException | NullPointerException e) {
                    dropConfig();
                    fail(callback, "Config answer is not JSON");
                    return;
                }
                if (items(response) == null) {
                    dropConfig();
                    fail(callback, "Config answer has no data.items");
                    return;
                }
                // Applied before the mode check because apply is what reads sdkMode; a non-ACTIVE
                // answer is then dropped again, so it is never cached or left held.
                apply(response);
                if (sdkMode != SDKMode.ACTIVE) {
                    String message = "SDK mode is " + sdkMode + " for app " + appId;
                    dropConfig();
                    fail(callback, message);
                    return;
                }
                // Cached only once the answer is known to be ACTIVE; the direct callback then runs
                // before the registered ones.
                prefs().edit().putString(cacheKey(), response.toString()).apply();
                Logger.d(TAG, "Config fetched, test mode = " + isInTestMode());
                callback.onSuccess(sdkMode);
                for (ICommandCallback<SDKMode> cb : fetchCallbacks) {
                    cb.onSuccess(sdkMode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dropConfig();
                // Any transport or HTTP failure also drops a config held from before, so section
                // readers get ConfigDBException until a later fetch succeeds.
                fail(callback, "Config fetch failed (" + statusCode + "): " + error);
            }
        }, false);
    }

    private void apply(JSONObject response) {
        json = response;
        // A missing sdkMode reads as "", and whatever SDKMode.fromString returns for it decides
        // whether the fetch counts as ACTIVE.
        sdkMode = SDKMode.fromString(items(response).optString("sdkMode"));
        configMode = ConfigMode.CONFIG_SERVICE_MODE;
    }

    private void dropConfig() {
        json = null;
        sdkMode = SDKMode.INACTIVE;
        configMode = ConfigMode.NO_CONFIG_MODE;
    }

    /**
     * The direct callback may be null, but registered callbacks are always told, so a registered
     * listener also sees failures of fetches it did not start.
     */
    private void fail(ICommandCallback<SDKMode> callback, String message) {
        Logger.w(TAG, message);
        BelsarioError error = BelsarioError.newError(BelsarioError.GENERIC_ERROR, message);
        if (callback != null) {
            callback.onFailure(error);
        }
        for (ICommandCallback<SDKMode> cb : fetchCallbacks) {
            cb.onFailure(error);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String cacheKey() {
        return "config_" + appId;
    }

    public ConfigMode getConfigMode() {
        return configMode;
    }

    /** Whole seconds since the last fetch started; 0 when none has. */
    public Long timeSinceConfigFetchStartedInSeconds() {
        if (fetchStartedAt < 0) {
            return 0L;
        }
        // Integer division truncates, so 2999 ms reads as 2 seconds.
        return (SystemClock.elapsedRealtime() - fetchStartedAt) / 1000;
    }

    /** Asks the backend's IPv6 lookup ({base}/ipv6) for this phone's address and keeps it. */
    public void fetchIPv6Address() {
        String base = urlMode.getBaseUrl();
        if (base == null) {
            Logger.w(TAG, "No backend URL set, IPv6 lookup skipped");
            return;
        }
        AsyncHttp.getInstance().get(base + "/ipv6", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A missing ip field reads as "", which the colon test below treats as no IPv6
                    // address, clearing any address kept before.
                    String ip = new JSONObject(new String(responseBody, StandardCharsets.UTF_8)).optString("ip", "");
                    // The lookup answers with the address the request came from; only an IPv6 one counts.
                    ipv6Address = ip.indexOf(':') >= 0 ? ip : null;
                    Logger.d(TAG, "IPv6 address = " + ipv6Address);
                } catch (JSONException | NullPointerException e) {
                    Logger.w(TAG, "IPv6 lookup answer is not JSON");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed lookup keeps whatever address an earlier lookup stored.
                Logger.w(TAG, "IPv6 lookup failed: " + error);
            }
        });
    }

    public String getIPv6Address() throws ConfigDBException {
        // Read once into a local so the null check and the return see the same value.
        String ip = ipv6Address;
        if (ip == null) {
            throw new ConfigDBException("No IPv6 address known");
        }
        return ip;
    }

    /** This phone's public IPv4 address as the backend saw the config request. */
    public String getExternalIPV4Address() throws ConfigDBException {
        // requireJson throws when no config is held; a held config without data or ipAddress
        // yields "", which throws too.
        JSONObject data = requireJson().optJSONObject("data");
        String ip = data == null ? "" : data.optString("ipAddress");
        if (ip.isEmpty()) {
            throw new ConfigDBException("Config holds no IP address");
        }
        return ip;
    }

    public boolean isInTestMode() {
        // The flag forced at init wins; otherwise the config's testMode value decides, defaulting
        // to false.
        return forcedTestMode || getFeatureBooleanConfig("testMode");
    }

    public SDKMode getSdkMode() {
        return sdkMode;
    }

    public String getAppID() {
        return appId;
    }

    public String getDeviceID() {
        return IDUtils.getMyDeviceID();
    }

    /** The whole config answer, or null when no config is held. */
    public JSONObject getJson() {
        return json;
    }

    /** A boolean under data.items by dotted key ("discoveryModule.scanners.shouldSearchForWAN"); false when absent. */
    public boolean getFeatureBooleanConfig(String key) {
        return getFeatureBooleanConfig(key, false);
    }

    public boolean getFeatureBooleanConfig(String key, boolean defaultValue) {
        return JSONReader.getBoolean(json, ITEMS + "." + key, defaultValue);
    }

    public int getFeatureIntegerConfig(String key, int defaultValue) {
        return JSONReader.getInteger(json, ITEMS + "." + key, defaultValue);
    }

    /** The keys of the device types the config allows. */
    public Set<String> getAllowedDeviceSet() throws ConfigDBException {
        JSONObject allowed = allowedDevices();
        Set<String> keys = new HashSet<>();
        Iterator<String> it = allowed.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Returns a read-only snapshot of the keys; an allowedDevices object with no keys gives an
        // empty set, not an exception.
        return Collections.unmodifiableSet(keys);
    }

    /** The config of an allowed device type, or null when the config does not allow the type. */
    public ScreenDeviceConfig getScreenDeviceConfig(String key) throws ConfigDBException {
        // A null key yields null without touching the config, so nothing is thrown even when no
        // config is held; otherwise a missing config or allowedDevices section throws.
        JSONObject entry = key == null ? null : allowedDevices().optJSONObject(key);
        if (entry == null) {
            return null;
        }
        try {
            return new ScreenDeviceConfig(key, entry);
        } catch (JSONException e) {
            // A parse error in one entry is rethrown as ConfigDBException, so callers handle a
            // single checked exception type.
            throw new ConfigDBException("Bad config for device type " + key + ": " + e.getMessage());
        }
    }

    public UIConfig getUIConfig() throws ConfigDBException {
        return new UIConfig(section("uiConfig"));
    }

    public SystemConfig getSystemConfig() throws ConfigDBException {
        return new SystemConfig(section("systemConfig"));
    }

    private JSONObject allowedDevices() throws ConfigDBException {
        return section("allowedDevices");
    }

    private JSONObject section(String name) throws ConfigDBException {
        // A held json always has data.items, because json is set only in apply and apply is
        // reached only after that check, so items is not null here.
        JSONObject part = items(requireJson()).optJSONObject(name);
        if (part == null) {
            throw new ConfigDBException("Config has no " + name);
        }
        return part;
    }

    private static JSONObject items(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Null when either level is missing or not an object, which both callers use to reject an
        // answer.
        return data == null ? null : data.optJSONObject("items");
    }

    private JSONObject requireJson() throws ConfigDBException {
        // Reads the volatile field once, so a concurrent drop cannot make the checked value null
        // afterwards.
        JSONObject current = json;
        if (current == null) {
            throw new ConfigDBException("No config fetched");
        }
        return current;
    }
}
