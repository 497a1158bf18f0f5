package tv.belsario.api;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yourcompany.internal.AppVideo;
import com.yourcompany.internal.CastFlowsImpl;
import com.yourcompany.internal.PreferenceStore;
import com.yourcompany.internal.DeviceDiscoveryImpl;
import com.yourcompany.internal.ServiceLocator;
import com.yourcompany.internal.SmartPlayChecker;
import com.yourcompany.internal.DiagnosticsTrigger;
import com.yourcompany.internal.DiscoveryManager;
import com.yourcompany.internal.Device;
import com.yourcompany.internal.CastUiController;
import com.yourcompany.internal.PlaybackSession;
import com.yourcompany.internal.LifecycleState;
import com.yourcompany.internal.LocalIpProvider;
import com.yourcompany.internal.MetricsLogger;
import com.yourcompany.internal.SdkInitializer;
import com.yourcompany.internal.SenderTestManager;
import com.yourcompany.internal.SmartPlaySettings;
import com.yourcompany.internal.TestDeviceProvider;
import com.yourcompany.internal.UiConfigManager;
import com.yourcompany.internal.UserAuthorizationAdapter;
import com.yourcompany.internal.VideoSessionManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.uiConfig.UIConfiguration;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlows;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ads.AndroidCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Process-wide holder for SDK state. The connection state it keeps decides isActive(), and most
 * public entry points check that before they do anything.
 */
public class BelsarioContext {
    public static final String TAG = "BelsarioContext";

    /**
     * ACTIVE only after a successful config fetch. WAITING_FOR_WIFI when the network drops after
     * the last fetch succeeded. INACTIVE after a failed fetch, or after a drop with no earlier
     * success.
     */
    public enum ConnectionState {
        ACTIVE,
        INACTIVE,
        WAITING_FOR_WIFI
    }

    /**
     * Lazily creates the shared instance on first call; every later call returns that same object.
     */
    public static BelsarioContext getInstance() {
        if (instance == null) {
            instance = new BelsarioContext();
            Logger.d(TAG, "New instance of Remote Control created");
        }
        return instance;
    }

    /**
     * Check if the platform in which the SDK is launched is supported or not.
     */
    public final boolean isPlatformSupported(Context pContext) {
        // A null context skips the check and counts as supported.
        if (pContext != null) {
            UiModeManager uiModeManager = (UiModeManager) pContext.getSystemService(Context.UI_MODE_SERVICE);
            // Television UI mode is rejected, so init stops here on TV devices.
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Log.e("VZBSDK", "API USAGE ERROR - SDK is not supported on this platform.");
                return false;
            }
        }

        return true;
    }

    /**
     * Validates arguments passed to init method
     */
    public final boolean validateInitArguments(Application pHostApplication, String pAppId, ISmartPlayAdapter pSmartPlayAdapter, BelsarioOptions pBelsarioOptions) {
        // Checks run in this order and the first failure logs and returns false; later arguments
        // are not examined.
        if (pHostApplication == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null Application reference.");
            return false;
        }
        if (TextUtils.isEmpty(pAppId)) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with an empty app Id.");
            return false;
        }
        if (pSmartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null ISmartPlayAdapter reference.");
            return false;
        }
        if (pBelsarioOptions == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null BelsarioOptions reference.");
            return false;
        }
        return true;
    }

    /**
     * Fetch and cache the advertising ID and keep it updated on app state changes.
     */
    public final void cacheAdvertisingId() {
        // The ID is fetched once now, and the listener keeps it current as the app changes state.
        AndroidCacheAdvertisingIdClient client = AndroidCacheAdvertisingIdClient.getInstance();
        client.fetchAndCacheAdId();
        client.listenForAppStateChanges();
    }

    public final void invokePlayOnPhoneCallback(@NonNull BelsarioRequest belsarioRequest, @NonNull BelsarioStatus belsarioStatus) {
        // With no request or no callback this only logs; nothing is played.
        if ((belsarioRequest != null) && (belsarioRequest.getCallback() != null)) {
            Logger.d(TAG, "Invoking playOnPhone callback in request");
            belsarioRequest.getCallback().doPlayOnPhone(belsarioStatus);
        } else {
            Logger.d(TAG, "Not Invoking playOnPhone as request callback is null");
        }
    }

    public final void invokeAdapterPlayOnPhone(@Nullable Context context, @NonNull Object appVideo, long startPosition, boolean autoplay) {
        // Both the adapter and the context must be present, otherwise the call only logs.
        if ((mSmartPlayAdapter != null) && (context != null)) {
            Logger.d(TAG, "Invoking playOnPhone callback in smartPlayAdapter");
            mSmartPlayAdapter.playOnLocalDevice(context, appVideo, startPosition, autoplay);
        } else {
            Logger.d(TAG, "Not Invoking playOnPhone callback in smartPlayAdapter as mSmartPlayAdapter or context is null");
        }
    }

    /**
     * Register to get notified on wifi connected or disconnected.
     */
    public final void registerNetworkCallback() {
        Environment.addNetworkChangeCallback(mNetworkChangeCallback);
    }

    /**
     * Any network change is reduced to connected or not connected to a local network and routed to
     * the two handlers below.
     */
    public INetworkManager.NetworkChangeCallback mNetworkChangeCallback = new INetworkManager.NetworkChangeCallback() {
        @Override
        public void onNetworkInfoChange(@NonNull NetworkInfo newNetworkInfo) {
            Logger.d(TAG, "NetworkInfo Changed: " + newNetworkInfo);
            if (newNetworkInfo.isConnectedToLocalNetwork()) {
                BelsarioContext.this.onWifiConnected(newNetworkInfo);
            } else {
                BelsarioContext.this.onWifiDisconnected();
            }
        }
    };

    public final void onWifiConnected(NetworkInfo networkInfo) {
        // Start time for the config-fetch latency logged on success; reset to -1 on disconnect.
        wifiConnectedTime = System.currentTimeMillis();
        Logger.i(TAG, "onWifiConnected network=" + networkInfo);

        Logger.i(TAG, "onWifiConnected to DiscoveryManager");
        // Discovery is told about the connection before the config request goes out.
        DiscoveryManager.getInstance().onWifiConnected();

        Logger.d(TAG, "Fetching config ...");
        // The fetch is asynchronous; the connection state and listeners are updated only in these
        // callbacks.
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode value) {
                configFetchedTime = System.currentTimeMillis();
                Logger.d(TAG, "Successfully fetched config in time (ms) = " + (configFetchedTime - wifiConnectedTime));

                // State is set before listeners are notified below, so isActive() is already true
                // inside their callbacks.
                state = ConnectionState.ACTIVE;
                // Remembered so onWifiDisconnected can choose between WAITING_FOR_WIFI and
                // INACTIVE.
                PreferenceStore.setPrevConfigStatus(true);

                Logger.i(TAG, "STARTING MetricsAdapter ...");
                MetricsLogger.start();

                Logger.i(TAG, "Config fetched to DiscoveryManager");
                DiscoveryManager.getInstance().onConfigFetchSuccess();

                // Any controller from an earlier fetch is stopped first, so at most one test
                // controller runs across repeated fetches.
                if (testModeController != null) {
                    testModeController.stop();
                    testModeController = null;
                }
                if (ConfigManager.getInstance().isInTestMode()) {
                    testModeController = new SenderTestManager();
                    testModeController.start();
                }
                // Listeners are notified last, after metrics, discovery and test mode have been
                // set up.
                notifyListeners(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "FAILED FETCHING config!");

                state = ConnectionState.INACTIVE;
                // -1 marks that no config fetch has succeeded for this connection.
                configFetchedTime = -1;
                PreferenceStore.setPrevConfigStatus(false);

                Logger.d(TAG, "Clearing device manager ...");
                DiscoveryManager.getInstance().onConfigFetchFailure();

                notifyListeners(false);
            }
        });

        // Started right after the config request without waiting for its result.
        ConfigManager.getInstance().fetchIPv6Address();
    }

    public final void onWifiDisconnected() {
        wifiConnectedTime = -1;
        Logger.d(TAG, "Uninit on wifi disconnected");

        // Uses the status stored by the last config fetch, which may come from before this
        // connection.
        if (PreferenceStore.getPrevConfigStatus()) {
            state = ConnectionState.WAITING_FOR_WIFI;
        } else {
            state = ConnectionState.INACTIVE;
        }

        Logger.d(TAG, "Clearing device manager ...");
        DiscoveryManager.getInstance().onWifiDisconnected();

        Logger.d(TAG, "Disabling metrics ...");
        MetricsLogger.disable();

        notifyListeners(false);
    }

    /**
     * Listeners get onSuccess(true) when enabled and a generic error otherwise. The set is
     * copy-on-write, so a listener may add or remove listeners during this loop.
     */
    public final void notifyListeners(final boolean enabled) {
        if (enabled) {
            Logger.i(TAG, "BELSARIO SDK ENABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> listener : listeners) {
                listener.onSuccess(true);
            }
        } else {
            Logger.w(TAG, "BELSARIO SDK DISABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> listener : listeners) {
                listener.onFailure(BelsarioError.newError("GENERIC_ERROR", "SDK Mode disabled"));
            }
        }

        // The broadcast is sent in both cases, after the listeners. It needs appContext, which
        // init sets before it first reaches this method.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    /**
     * Any level other than verbose is turned off entirely, including info.
     */
    public final void disableLogsUnlessVerbose() {
        if (Logger.getLogLevel() != Logger.TYPE.VERBOSE) {
            disableLogging();
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    @VisibleForTesting
    public void setAppContext(Application appContext) {
        this.appContext = appContext;
    }

    public BelsarioOptions getOptions() {
        return belsarioOptions;
    }

    /**
     * Public facing init method for Belsario SDK.
     * A init method which Adopters can call to initialize the SDK.
     * Setting for production = true. Use init API with isProduction = false to connect to Staging env.
     *
     * @param pHostApplication  Application instance from the host app.
     * @param pAppId            Provides the appId for the Product.
     * @param pSmartPlayAdapter Provides the SmartPlayAdapter using which the SDK interacts with the host app.
     */
    public void init(Application pHostApplication, String pAppId, ISmartPlayAdapter pSmartPlayAdapter) {
        init(pHostApplication, pAppId, pSmartPlayAdapter, true);
    }

    /**
     * Public facing init method for Belsario SDK.
     * A init method which Adopters can call to initialize the SDK.
     *
     * @param pHostApplication  Application instance from the host app.
     * @param pAppId            Provides the appId for the Product.
     * @param pSmartPlayAdapter Provides the SmartPlayAdapter using which the SDK interacts with the host app.
     * @param pIsProduction     If set to false, the SDK will be initialized against stage backend, careful
     *                          before you set it to true.
     */
    public void init(Application pHostApplication, String pAppId, ISmartPlayAdapter pSmartPlayAdapter, boolean pIsProduction) {
        init(pHostApplication, pAppId, pSmartPlayAdapter, new BelsarioOptions.Builder()
                .enableProduction(pIsProduction)
                .build());
    }

    /**
     * Public facing init method for Belsario SDK.
     *
     * @param pHostApplication  Application instance from the host app.
     * @param pAppId            Provides the appId for the Product.
     * @param pSmartPlayAdapter Provides the SmartPlayAdapter using which the SDK interacts with the host app.
     * @param pBelsarioOptions    Provides BelsarioOptions which has user definable options
     */
    public void init(@NonNull Application pHostApplication, @NonNull String pAppId, @NonNull ISmartPlayAdapter pSmartPlayAdapter, @NonNull BelsarioOptions pBelsarioOptions) {
        // Only the first call does any work; later calls log and return.
        if (initialized) {
            Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
            return;
        }
        // The flag is set before the platform and argument checks, so a call that stops at those
        // checks still counts as initialized for later calls.
        initialized = true;

        if (!isPlatformSupported(pHostApplication)) return;
        if (!validateInitArguments(pHostApplication, pAppId, pSmartPlayAdapter, pBelsarioOptions)) return;

        // Done before the Logger calls below, so their output already follows the chosen level.
        disableLogsUnlessVerbose();

        // The application context is stored rather than the Application passed in.
        appContext = pHostApplication.getApplicationContext();

        mSmartPlayAdapter = pSmartPlayAdapter;

        belsarioOptions = pBelsarioOptions;

        castIconProxy = new CastIconProxy(pHostApplication);

        sessionManager = new BelsarioSessionManager(pHostApplication);

        analyticsManager = new BelsarioAnalyticsManager(pHostApplication);

        homeFlows = new CastFlowsImpl();

        homeDiscovery = new DeviceDiscoveryImpl(pHostApplication);

        // The production flag in the options selects the backend URL mode.
        URLMode urlMode = pBelsarioOptions.isProduction() ? URLMode.PRODUCTION : URLMode.STAGING;
        Logger.i(TAG, "Initializing ConfigManager (appId = " + pAppId + ", isProduction = " + pBelsarioOptions.isProduction() + ")");
        // No config is fetched here; the fetch starts from onWifiConnected at the end of init.
        ConfigManager.getInstance().initWithoutFetch(appContext, pAppId, false, false, urlMode);

        //Set the Layout config for the customers
        if (pBelsarioOptions.getLayoutsConfig() != null) {
            UiConfigManager.initialize(pBelsarioOptions.getLayoutsConfig());
        }

        // Adapters are set only when an authentication adapter is given. A missing authorization
        // adapter is replaced by a UserAuthorizationAdapter.
        if (pBelsarioOptions.getAuthenticationAdapter() != null) {
            IAuthorizationAdapter authzAdapter = pBelsarioOptions.getAuthorizationAdapter() != null
                    ? pBelsarioOptions.getAuthorizationAdapter()
                    : new UserAuthorizationAdapter();
            setAuthenticationAndAuthorizationAdapters(pBelsarioOptions.getAuthenticationAdapter(), authzAdapter);
        }

        MetricsLogger.init(pHostApplication);

        // Setting custom metrics attribute
        AppSessionModel.getInstance().setCustomAttributes(pBelsarioOptions.getCustomMetricsAttributes());

        Logger.i(TAG, "Initializing AppStateMonitor");
        AppStateMonitor.getInstance().init(pHostApplication);

        Logger.i(TAG, "Initializing DiscoveryManager");
        DiscoveryManager.getInstance().init(pHostApplication);

        Logger.i(TAG, "Initializing Environment");
        // The IP provider and context are given to the factory before Environment.init runs.
        NetworkHandlerFactory.setLocalReachabilityIPProvider(new LocalIpProvider());
        NetworkHandlerFactory.setApplicationContext(pHostApplication.getApplicationContext());
        Environment.init(pHostApplication);

        // Initialize Device Manager
        ServiceLocator.getInstance();
        SdkInitializer.initialize();

        cacheAdvertisingId();

        // Registered before the initial network check below.
        registerNetworkCallback();

        new DiagnosticsTrigger();

        // Runs one of the two network handlers directly with the current state, so the state and
        // listeners are set by the end of init.
        if (Environment.isConnectedToLocalNetwork()) {
            onWifiConnected(Environment.getNetworkInfo());
        } else {
            onWifiDisconnected();
        }

    }

    public
    @Nullable
    UIConfiguration getUIConfiguration() {
        // Returns null until init has been called.
        if (!initialized) {
            Log.e("VZBSDK", "API USAGE ERROR - getUIConfiguration API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            return null;
        }
        return UiConfigManager.getUiConfiguration();
    }

    public void disableFirstTimeHelpCard() {
        PreferenceStore.setShowWalkThrough(false);
    }

    /**
     * Public facing Layout init method for BelsarioContext.
     * A init method which Adopters can call to initialize the Layout.
     *
     * @param pLayoutsConfig layouts configuration to apply
     */
    public void setUiConfig(@NonNull LayoutsConfig pLayoutsConfig) {
        // A null config is ignored and the current layouts stay in place.
        if (pLayoutsConfig != null) {
            UiConfigManager.initialize(pLayoutsConfig);
        }
    }

    /**
     * Get HomeFlows instance for developer triggered casting flows.
     *
     * @return the HomeFlows instance
     */
    public @NonNull
    HomeFlows getHomeFlows() {
        return homeFlows;
    }

    /**
     * Set a user authentication handler with the Belsario SDK.
     *
     * @param authentication authentication implementation
     */
    public void setAuthenticationAdapter(IAuthenticationAdapter authentication) {
        // Any authorization adapter set earlier is replaced by a new default one.
        setAuthenticationAndAuthorizationAdapters(authentication, new UserAuthorizationAdapter());
    }

    /**
     * Set a user authentication handler and authorization handler with the Belsario SDK.
     *
     * @param authentication authentication implementation
     * @param authorization  authorization implementation
     */
    public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authentication, IAuthorizationAdapter authorization) {
        // No method clears authEnabled, so once set it stays true.
        authEnabled = true;
        authenticationAdapter = authentication;
        authorizationAdapter = authorization;
    }

    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    public boolean isAuthSet() {
        return authEnabled;
    }

    public void onUserAuthCompleted(Context pContext, boolean isUserAuthed) {
        Logger.d(TAG, "OnUserAuthCompleted");
        // The flow launcher is told only on success and only when the context is an Activity.
        if (isUserAuthed && pContext instanceof Activity) {
            UiConfigManager.getWorkflowManager().createEntryPointManager().onActivityResumed((Activity) pContext);
        }
    }

    /**
     * Public facing Smart Help method for Belsario SDK
     * Initiates and handles smart help flow
     *
     * @param context Use the current activity instance to show the smart help flow
     */
    public boolean smartHelp(@NonNull Context context) {
        SmartHelpOptions smartHelpOptions = new SmartHelpOptions();
        smartHelpOptions.enabledSubflows = 12;
        return smartHelp(smartHelpOptions, context);
    }

    /**
     * Belsario SDK Smart Help method
     * Initiates and handles smart help flow
     *
     * @param pSmartHelpOptions options for the smart help flow
     * @param context           Use the current activity instance to show the smart help flow
     */
    public boolean smartHelp(@NonNull SmartHelpOptions pSmartHelpOptions, @NonNull Context context) {
        // Gates, in order: an Activity context, init called, an active SDK, no entry point
        // started, paused or stopped, and no reconnection lock. Each one returns false without
        // starting the flow.
        if (context == null || !(context instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API cannot be called without an activity context reference.");
            return false;
        }
        if (!initialized) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            return false;
        }
        if (!isActive()) {
            Logger.w(TAG, "SmartHelp invoked while SDK is inactive");
            return false;
        }
        LifecycleState state = UiConfigManager.getWorkflowManager().getEntryPointManager();
        if (state != null && state.isStateStartedOrPausedOrStopped()) {
            Logger.i(TAG, "SmartHelp invoked while another entry point is in progress");
            return false;
        }

        if (ServiceLocator.getInstance().lock) {
            Logger.i(TAG, "SmartHelp invoked while reconnection is in progress");
            return false;
        }

        // Always true here because of the first check.
        if (context instanceof Activity) {
            UiConfigManager.getWorkflowManager().createEntryPointManager().showSmartHelp(pSmartHelpOptions, (Activity) context);
        }
        return true;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void stopSmartHelpOnActivity(Context context) {
        if (context instanceof Activity) {
            UiConfigManager.getWorkflowManager().stopSmartHelp((Activity) context);
        }
    }

    public ISmartPlayAdapter getSmartPlayAdapter() {
        return mSmartPlayAdapter;
    }

    /**
     * Public facing SmartPlay method for Belsario SDK.
     * A API which Adopters can call to acknowledge an Intent to Play some content with BelsarioSDK.
     * Belsario SDK can analyse the parameters passed to this api and decide to trigger a cast request
     * to the Belsario Pair Receiver or decide to do nothing.
     *
     * @param context       Use the current activity instance to do smartplay handoff
     * @param appVideo      Unique identifier of the video in the App's Application Domain.
     * @param startPosition Time from which you want to start the cast of desired video.
     * @return Returns true if triggered
     */
    public boolean smartPlay(@NonNull Context context, @NonNull Object appVideo, @NonNull long startPosition) {
        Logger.i(TAG, "Legacy SmartPlay API called");
        // A null adapter is treated as not initialized, because init sets it only after validation
        // passes.
        if (mSmartPlayAdapter == null) {
            Logger.e(TAG, "VZBSDK: SMARTPLAY - Belsario SDK is not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
            return false;
        }

        // Default options. The target pre-check runs only when settings do not disable it.
        SmartPlayOptions mSmartPlayOptions = new SmartPlayOptions();
        if (!SmartPlaySettings.getInstance().isTargetPreCheckDisabled()) {
            SmartPlayChecker deviceResolver = new SmartPlayChecker();
            deviceResolver.setOptions(mSmartPlayOptions);
            Device targetDevice = deviceResolver.preCheckTargetDevice();
            // Compared by reference with the local device object.
            if (targetDevice == Device.getPhoneDevice()) {
                MetricsLogger.logPlayOnPhone(appVideo, null, true);
                Logger.i(TAG, "Cannot SmartPlay so short-cutting to play on phone");
                return false;
            }
        }

        AppVideo channelEvent = new AppVideo();
        channelEvent.setAppData(appVideo);

        SmartPlayCallback smartPlayCallback = new SmartPlayCallback(context, appVideo, channelEvent, startPosition, mSmartPlayAdapter, mSmartPlayOptions, null);
        // Stored in a field, replacing any earlier callback, so the latest callback stays strongly
        // reachable while metadata is fetched.
        this.smartPlayCallback = smartPlayCallback;
        channelEvent.fetchMetadata(smartPlayCallback);
        return true;
    }


    /**
     * Public facing SmartPlay method for Belsario SDK.
     * A API which Adopters can call to acknowledge an Intent to Play some content with BelsarioSDK.
     * Belsario SDK can analyse the parameters passed to this api and decide to trigger a cast request
     * to the Belsario Pair Receiver or decide to do nothing.
     *
     * @param context Use the current activity instance to do smartplay handoff
     * @param request BelsarioRequest to perform smartPlay with.
     */
    public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest request) {
        Logger.v(TAG, "New SmartPlay API called with nil smartPlayOptions, creating default options");
        smartPlay(context, request, new SmartPlayOptions());
    }

    /**
     * Public facing SmartPlay method for Belsario SDK.
     * A API which Adopters can call to acknowledge an Intent to Play some content with BelsarioSDK.
     * Belsario SDK can analyse the parameters passed to this api and decide to trigger a cast request
     * to the Belsario Pair Receiver or decide to do nothing. SmartPlay with {@link SmartPlayOptions#isFromSmartNotification} true
     * may proceed while the SDK is inactive if the config fetch waiter is enabled.
     *
     * @param context           Use the current activity instance to do smartplay handoff
     * @param request           BelsarioRequest to perform smartPlay with.
     * @param mSmartPlayOptions SmartPlayOptions to tweak the default SmartPlay experience
     */
    public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest request, @NonNull SmartPlayOptions mSmartPlayOptions) {
        Logger.i(TAG, "New SmartPlay API called isFromSmartNotification = " + mSmartPlayOptions.isFromSmartNotification);
        // Failure paths report through the request callback with a status; this one also logs the
        // play-on-phone metric first.
        if (context == null || !(context instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API cannot be called without an activity context reference.");
            MetricsLogger.logPlayOnPhone(request.getAppVideo(), mSmartPlayOptions, true);
            invokePlayOnPhoneCallback(request, new BelsarioStatus(6));
            return;
        }

        if (mSmartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly with SmartPlayAdapter");
            invokePlayOnPhoneCallback(request, new BelsarioStatus(0));
            return;
        }

        // A non-null adapter implies init got past validation, so the options are set by this
        // point.
        boolean isUIWorkflowConfigFetchWaiterEnabled = getInstance().getOptions().isUIWorkflowConfigFetchWaiterEnabled();
        // An inactive SDK is allowed through only when the request comes from a smart notification
        // and the config-fetch waiter is enabled.
        if (!isActive() && (!mSmartPlayOptions.isFromSmartNotification || !isUIWorkflowConfigFetchWaiterEnabled)) {
            Logger.d(TAG, "VZBSDK: SMARTPLAY - invoked while SDK is inactive");
            invokePlayOnPhoneCallback(request, new BelsarioStatus(1));
            return;
        }

        // The pre-check always runs in this variant, unlike the legacy API.
        SmartPlayChecker deviceResolver = new SmartPlayChecker();
        deviceResolver.setOptions(mSmartPlayOptions);
        Device targetDevice = deviceResolver.preCheckTargetDevice();
        if (targetDevice == Device.getPhoneDevice()) {
            MetricsLogger.logPlayOnPhone(request.getAppVideo(), mSmartPlayOptions, true);
            Logger.i(TAG, "Cannot SmartPlay so short-cutting to play on phone");
            invokePlayOnPhoneCallback(request, new BelsarioStatus(1));
            return;
        }

        AppVideo channelEvent = new AppVideo();
        channelEvent.setAppData(request.getAppVideo());

        // Replaces any earlier callback, as the legacy API does.
        smartPlayCallback = new SmartPlayCallback(context, request.getAppVideo(), channelEvent, request.getStartPosition(), mSmartPlayAdapter, mSmartPlayOptions, request);
        channelEvent.fetchMetadata(smartPlayCallback);
    }

    /**
     * When no open entry point has a request callback, playback falls back to the adapter.
     */
    public void playOnPhoneWithStatus(@Nullable Context context, @NonNull Object appVideo, long startPosition, boolean autoplay, @NonNull BelsarioStatus belsarioStatus) {
        //Prefer the callback of the open entry point's request, if there is one.
        PlaybackSession entryPointState = UiConfigManager.getWorkflowManager().getCurrentEntryPointState();
        if ((entryPointState != null) && (entryPointState.getRequest() != null) && (entryPointState.getRequest().getCallback() != null)) {
            invokePlayOnPhoneCallback(entryPointState.getRequest(), belsarioStatus);
        } else {
            invokeAdapterPlayOnPhone(context, appVideo, startPosition, autoplay);
        }
    }

    public
    @Nullable
    HomeDiscovery getHomeDiscovery() {
        return homeDiscovery;
    }

    public
    @Nullable
    BelsarioSessionManager getSessionManager() {
        return sessionManager;
    }

    public void setState(ConnectionState mode) {
        state = mode;
    }

    /**
     * WAITING_FOR_WIFI counts as inactive.
     */
    public boolean isActive() {
        return state == ConnectionState.ACTIVE;
    }

    /**
     * The set ignores a listener that is already registered.
     */
    public void addListener(ICommandCallback<Boolean> listener) {
        listeners.add(listener);
    }

    public void removeListener(ICommandCallback<Boolean> listener) {
        listeners.remove(listener);
    }

    public void setCustomMetricsAttributes(JSONObject customMetricsAttributes) {
        AppSessionModel.getInstance().setCustomAttributes(customMetricsAttributes);
    }

    public void addCustomEventAttributes(JSONObject customEventAttributes) {
        AppSessionModel.getInstance().addCustomAttributes(customEventAttributes);
    }

    public BelsarioAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    @Deprecated
    public CastIconProxy getCastIconProxy() {
        return castIconProxy;
    }

    public void disableLogging() {
        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    public void setInfoLogging() {
        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    public void enableVerboseLogging() {
        Logger.setLogLevel(Logger.TYPE.VERBOSE);
    }

    // Replaces the stored application context
    public void setContext(Context context) {
        // Stores whatever Context is given; init stores the application context instead.
        appContext = context;
    }

    /**
     * Only sets the flag; nothing in this class reads it apart from isSuspended().
     */
    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setUseCloudConfigForDeviceFilter(boolean shouldUseCloudConfigForAllowedDevicesFilter) {
        useCloudConfigForDeviceFilter = shouldUseCloudConfigForAllowedDevicesFilter;
    }

    public boolean isUseCloudConfigForDeviceFilter() {
        return useCloudConfigForDeviceFilter;
    }

    public void setTheme(@StyleRes int theme) {
        this.theme = theme;
    }

    public @StyleRes
    int getTheme() {
        return theme;
    }

    public void removeDevices(String... deviceIds) {
        TestDeviceProvider.getInstance().addAllowedDeviceIds(deviceIds);
    }

    @VisibleForTesting
    public void setInitialized(boolean mIsSDKInitialized) {
        this.initialized = mIsSDKInitialized;
    }

    public static BelsarioContext instance;
    public Context appContext;
    /**
     * -1 means not connected to a local network.
     */
    public long wifiConnectedTime = -1;
    /**
     * -1 means no successful config fetch since the last failure, or since startup.
     */
    public long configFetchedTime = -1;
    public ISmartPlayAdapter mSmartPlayAdapter = null;
    public BelsarioOptions belsarioOptions;
    public boolean authEnabled = false;

    public IAuthenticationAdapter authenticationAdapter = null;
    public IAuthorizationAdapter authorizationAdapter = null;

    public BelsarioSessionManager sessionManager;
    public BelsarioAnalyticsManager analyticsManager;
    public HomeFlows homeFlows;
    public HomeDiscovery homeDiscovery;
    /**
     * Copy-on-write so notifyListeners can iterate while listeners are added or removed.
     */
    public CopyOnWriteArraySet<ICommandCallback<Boolean>> listeners = new CopyOnWriteArraySet<ICommandCallback<Boolean>>();
    public boolean initialized = false;
    public boolean suspended = false;
    public boolean useCloudConfigForDeviceFilter = false;
    public SenderTestManager testModeController;
    public SmartPlayCallback smartPlayCallback;
    public @StyleRes
    int theme;
    /**
     * INACTIVE until the first successful config fetch.
     */
    public ConnectionState state = ConnectionState.INACTIVE;
    public CastIconProxy castIconProxy;

    /**
     * Receives the metadata fetch result for one smartPlay call. Every input is held weakly, so a
     * pending fetch does not keep the Activity or request alive, and any of them may be null when
     * the result arrives.
     */
    public static class SmartPlayCallback implements ICommandCallback<VideoMetadata> {
        @NonNull
        public WeakReference<Context> contextRef;

        @NonNull
        public WeakReference<Object> videoRef;

        @NonNull
        public WeakReference<AppVideo> playerRef;

        @NonNull
        public WeakReference<ISmartPlayAdapter> adapterRef;

        @NonNull
        public WeakReference<SmartPlayOptions> smartPlayOptionsRef;

        @NonNull
        public WeakReference<BelsarioRequest> requestRef;

        public long startPosition;

        public SmartPlayCallback(@NonNull Context context, @NonNull Object appVideo, @NonNull AppVideo player, long startPosition, @NonNull ISmartPlayAdapter smartPlayAdapter, @NonNull SmartPlayOptions smartPlayOptions, @NonNull BelsarioRequest belsarioRequest) {
            super();
            contextRef = new WeakReference<Context>(context);
            videoRef = new WeakReference<Object>(appVideo);
            playerRef = new WeakReference<AppVideo>(player);
            this.startPosition = startPosition;
            adapterRef = new WeakReference<ISmartPlayAdapter>(smartPlayAdapter);
            smartPlayOptionsRef = new WeakReference<SmartPlayOptions>(smartPlayOptions);
            requestRef = new WeakReference<BelsarioRequest>(belsarioRequest);
        }

        @Override
        public void onSuccess(VideoMetadata data) {
            Context context = contextRef.get();
            AppVideo channelEvent = playerRef.get();
            BelsarioRequest belsarioRequest = requestRef.get();
            SmartPlayOptions smartPlayOptions = smartPlayOptionsRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            Object appVideo = videoRef.get();

            // The reconnection lock is checked before the metadata is used; while it holds,
            // playback falls back to the phone.
            if (ServiceLocator.getInstance().lock) {
                Logger.i(TAG, "SmartPlay invoked while reconnection is in progress");
                BelsarioStatus belsarioStatus = new BelsarioStatus(6);
                MetricsLogger.logPlayOnPhone(channelEvent, smartPlayOptions, true);
                playOnPhoneFallback(context, appVideo, smartPlayAdapter, belsarioRequest, belsarioStatus);
                return;
            }

            CastUiController smartHelpState = UiConfigManager.getWorkflowManager().getEntryPointManager();
            BelsarioSessionManager sessionManager = BelsarioContext.instance.sessionManager;
            // Blocks only when no session is connected and a smart help entry point is started,
            // paused or stopped.
            if (sessionManager != null &&
                    !sessionManager.isConnected() &&
                    smartHelpState != null && smartHelpState.getLauncher().getEntryPoint() == CastUiController.EntryPointStatus.SMART_HELP && smartHelpState.isStateStartedOrPausedOrStopped()) {
                Logger.i(TAG, "SmartPlay invoked while smart help entry point is in progress");
                BelsarioStatus belsarioStatus = new BelsarioStatus(6);
                MetricsLogger.logPlayOnPhone(channelEvent, smartPlayOptions, true);
                playOnPhoneFallback(context, appVideo, smartPlayAdapter, belsarioRequest, belsarioStatus);
                return;
            }

            // If the context or event has been collected, the result is dropped with no fallback
            // to the phone.
            if ((context == null) || (channelEvent == null)) {
                return;
            }
            channelEvent.setMetadata(data);

            // The requested video is recorded before the flow starts, so the flow can use it.
            VideoSessionManager.getInstance().setRequestedVideo(channelEvent, startPosition);

            if (context instanceof Activity) {
                UiConfigManager.getWorkflowManager().createEntryPointManager().playSmart((Activity) context, belsarioRequest, smartPlayOptions);
            } else {
                Logger.w(TAG, "SmartPlay not invoked as context is not an instance of Activity");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Context context = contextRef.get();
            Object appVideo = videoRef.get();
            AppVideo channelEvent = playerRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            BelsarioRequest belsarioRequest = requestRef.get();
            // Any metadata failure falls back to playing on the phone.
            Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to playing on phone.", channelEvent));
            playOnPhoneFallback(context, appVideo, smartPlayAdapter, belsarioRequest, new BelsarioStatus(3));
        }

        /**
         * The request callback is preferred. Otherwise the adapter needs a context, a video and an
         * adapter, all non-null; if any is missing nothing happens. The adapter path uses the
         * stored start position and always autoplays.
         */
        public final void playOnPhoneFallback(Context context, Object appVideo, ISmartPlayAdapter smartPlayAdapter, BelsarioRequest belsarioRequest, BelsarioStatus belsarioStatus) {
            if ((belsarioRequest != null) && (belsarioRequest.getCallback() != null)) {
                getInstance().invokePlayOnPhoneCallback(belsarioRequest, belsarioStatus);
            } else if ((context != null) && (appVideo != null) && (smartPlayAdapter != null)) {
                getInstance().invokeAdapterPlayOnPhone(context, appVideo, startPosition, true);
            }
        }
    }
}
