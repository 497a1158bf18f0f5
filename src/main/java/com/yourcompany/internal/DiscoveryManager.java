/*
 * Runs network device discovery as one state machine. External signals for Wi-Fi, config fetch,
 * app foreground or background and UI shown or hidden call into initScanPreConfig,
 * initScanPostConfig, uninitScan and changeScanMode. These add or drop scanners in the
 * protocol-keyed map and move the static ScannerBase.state between ACTIVE, PASSIVE and STOPPED.
 * Scanners come in two stages: test or SSDP and MSF ones before the remote config is known, then
 * GCAST and MDNS once it is fetched and allows them. Mode changes are refused until an init stage
 * has run, and init(Application) must come first because scanners are built with its context.
 */
package com.yourcompany.internal;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * VZBDiscoveryManager
 *
 * <ul>
 * <li>This class exposes signals to the scan state machine from external actors
 *     via method calls on this class.
 * <li>These signals are:
 * <ol>
 * <li>onWifiConnected
 * <li>onWifiDisconnected
 * <li>onConfigFetchSuccess
 * <li>onConfigFetchFailure
 * <li>onForeground
 * <li>onBackground
 * <li>onBelsarioUIShown
 * <li>onBelsarioUIHidden
 * </ol>
 * <li>The scan mode is one of ACTIVE, PASSIVE and STOPPED. An ACTIVE mode
 *     started with a timeout falls back to PASSIVE after 30 seconds.
 * </ul>
 */
public class DiscoveryManager implements AppStateListener {

    // Config key for the minimum android version that supports mDNS
    public static final String MIN_SUPPORTED_VERSION_KEY =
        "data.items.discoveryModule.scanners.mdns.androidMinSupportedVersion";

    /**
     * Lazily created by getInstance; every later call returns the same object.
     */
    public static DiscoveryManager instance;

    public static final String TAG = "VZBDiscoveryManager";

    /**
     * Application context set by init and handed to every scanner factory, so init must run before
     * the first scan init.
     */
    public Context context;

    /**
     * Holds at most one scanner per DiscoveryProtocol; every broadcast (activate, start, stop,
     * reset) iterates its values, so only scanners present at that moment are affected.
     */
    public Map<DiscoveryProtocol, ScannerBase> scanners;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the manager, and passiveRunnable runs there.
     */
    public Handler handler = new Handler();

    /**
     * True while passiveRunnable is posted and not yet run or removed; changeScanMode compares it
     * with timeoutNeeded to decide whether to post or cancel the timer.
     */
    public boolean passiveTimeoutPending = false;

    /**
     * Wall-clock milliseconds of the last startScanners call; zero until then, which
     * getScanElapsedSeconds reports as zero seconds.
     */
    public long scanStartTime;

    /**
     * Set once the stage-one scanners are added; uninitScan is the only place that clears both
     * flags.
     */
    @VisibleForTesting public boolean preConfigInitialized = false;

    @VisibleForTesting public boolean postConfigInitialized = false;

    public static DiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    public DiscoveryManager() {
        scanners = new java.util.concurrent.ConcurrentHashMap<>();
    }

    /**
     * Posted by changeScanMode(ACTIVE, true); when it fires, the PASSIVE branch already removes
     * callbacks and clears the flag, so the reset after it only repeats that.
     */
    public final Runnable passiveRunnable =
        new Runnable() {
            @Override
            public void run() {
                changeScanMode(ScannerBase.ScanState.PASSIVE);
                passiveTimeoutPending = false;
            }
        };

    // --------------------------------------------------
    // External methods
    // --------------------------------------------------

    public void init(Application application) {
        // Registering as an AppStateListener below is what later delivers onForeground and
        // onBackground.
        this.context = application.getApplicationContext();

        // Register with app lifecycle monitor to get foreground/background
        // events
        AppStateMonitor.getInstance().addListener(this);
    }

    public Long getScanElapsedSeconds() {
        if (scanStartTime == 0) return (long) 0;
        else {
            // Whole seconds since scanStartTime, truncated by integer division: a scan started
            // 90,700 ms ago gives 90. Math.abs keeps the result non-negative if the clock moved
            // back before scanStartTime.
            return (long) Math.abs(
                (int)
                    ((
                                new java.util.Date().getTime() -
                                scanStartTime
                            )
                            /
                            1000)
            );
        }
    }

    public boolean isScanInitialized() {
        // Either stage counts, since initScanPostConfig always runs initScanPreConfig first and
        // uninitScan clears both together.
        return (preConfigInitialized || postConfigInitialized);
    }

    /** Init scan service */
    public void initScanPreConfig() {
        // Makes repeated Wi-Fi-connected signals harmless: scanners are added and activated only
        // once until uninitScan.
        if (preConfigInitialized) {
            return;
        }
        // The flag is set before the scan is started below because changeScanMode refuses to act
        // while isScanInitialized is false.
        Logger.d(TAG, "Initializing scan pre config");

        // remember state
        preConfigInitialized = true;

        // Init device registry
        DeviceRegistry.init();

        // Prepare all scanners
        addScanners();

        // For all scanners, call onActivate
        for (ScannerBase scanner : scanners.values()) {
            // Every scanner is activated before the ACTIVE switch below, whose startScanners then
            // starts a session on each; the 30-second timeout drops this first scan to PASSIVE
            // unless another signal changes the mode.
            scanner.onActivate();
        }

        // Start scanning with the pre config scanners
        changeScanMode(ScannerBase.ScanState.ACTIVE, true);
    }

    public void initScanPostConfig() {
        // The pre-config scanners were chosen before the config said whether it is in test mode:
        // when it says otherwise, they are dropped and chosen again.
        if (preConfigInitialized && ConfigManager.getInstance().isInTestMode() != scanners.containsKey(DiscoveryProtocol.TEST)) {
            // Example: the pre-config stage ran outside test mode and added SSDP and MSF, then the
            // fetched config reports test mode, so those are stopped and removed and
            // initScanPreConfig below re-adds only TEST. The reverse case drops TEST and adds SSDP
            // and MSF.
            uninitScan();
        }
        // Ensure that pre config initialized
        initScanPreConfig();

        // Also passed after the reset above, since uninitScan cleared this flag, so the
        // post-config stage runs again for the new scanner set.
        if (postConfigInitialized) {
            return;
        }
        Logger.d(TAG, "Initializing scan post config");

        // remember state
        postConfigInitialized = true;

        // Prepare post config scanners
        initPostConfigScanners();

        // For all scanners, call initScanPostConfig
        for (ScannerBase scanner : scanners.values()) {
            // Runs for every scanner in the map, including the pre-config ones, not only the two
            // just added.
            scanner.initScanPostConfig();
        }

        // Start googlecast scan
        if (ScannerBase.state != ScannerBase.ScanState.STOPPED) {
            // GCAST and MDNS are added after startScanners already ran, so their sessions are
            // started here directly, in PASSIVE as well as ACTIVE; when STOPPED they stay idle
            // until the next switch to ACTIVE starts all scanners.
            ScannerBase gcastScanner =
                scanners.get(DiscoveryProtocol.GCAST);
            if (gcastScanner != null) {
                Logger.d(
                    TAG,
                    "Starting scan (post config scanners)"
                );
                gcastScanner.startSession();
            }
        }

        // Start MDNS scan
        if (ScannerBase.state != ScannerBase.ScanState.STOPPED) {
            ScannerBase mdnsScanner = scanners.get(
                DiscoveryProtocol.MDNS
            );
            if (mdnsScanner != null) {
                Logger.d(
                    TAG,
                    "Starting scan (post config scanners)"
                );
                mdnsScanner.startSession();
            }
        }
    }

    /** Stop scanning and release all scanners */
    public void uninitScan() {
        // Returning early keeps repeated disconnect or config-failure signals from resetting
        // scanners and clearing the registry a second time.
        if (!isScanInitialized()) {
            return;
        }
        // Stop scanning
        changeScanMode(ScannerBase.ScanState.STOPPED);

        // For all scanners, call onReset
        for (ScannerBase scanner : scanners.values()) {
            // Scanners are stopped before onReset and removal, while the init flags are still set,
            // because changeScanMode would refuse the STOPPED switch once they were cleared.
            scanner.onReset();
        }

        // remove all scanners
        removeAllScanners();

        // Release device registry
        DeviceRegistry.clear();

        Logger.d(TAG, "Uninitializing scan");

        // remember state
        preConfigInitialized = false;
        postConfigInitialized = false;
    }

    public void onWifiConnected() {
        Logger.i(TAG, "External signal - onWifiConnected");
        // Only the pre-config stage starts here; post-config scanners wait for
        // onConfigFetchSuccess.
        initScanPreConfig();
    }

    public void onWifiDisconnected() {
        Logger.i(TAG, "External signal - onWifiDisconnected");
        uninitScan();
    }

    public void onConfigFetchSuccess() {
        Logger.i(TAG, "External signal - onConfigFetchSuccess");
        // Runs the pre-config stage too if Wi-Fi has not signalled yet, and rebuilds the scanners
        // when the config's test mode disagrees with the current set.
        initScanPostConfig();

        MetricsLogger.flush();

        DeviceRegistry.refresh();
    }

    public void onConfigFetchFailure() {
        Logger.i(TAG, "External signal - onConfigFetchFailure");
        uninitScan();
    }

    public void onForeground() {
        Logger.i(TAG, "External signal - onAppForeground");
        // ACTIVE with the timeout: returning to the foreground scans actively for 30 seconds, then
        // falls back to PASSIVE.
        changeScanMode(ScannerBase.ScanState.ACTIVE, true);
    }

    public void onBackground() {
        Logger.i(TAG, "External signal - onAppBackground");
        // Also cancels any pending passive timeout; before scan init it does nothing.
        changeScanMode(ScannerBase.ScanState.STOPPED);
    }

    public void onBelsarioUIShown() {
        Logger.i(TAG, "External signal - onBelsarioUIShown");
        // ACTIVE without the timeout: a timeout pending from a foreground or init signal is
        // cancelled, so active scanning continues while the UI is shown.
        changeScanMode(ScannerBase.ScanState.ACTIVE);
    }

    public void onBelsarioUIHidden() {
        Logger.i(TAG, "External signal - onBelsarioUIHidden");
        // From STOPPED this leaves scanning stopped; only an ACTIVE state drops to PASSIVE.
        changeScanMode(ScannerBase.ScanState.PASSIVE);
    }

    // --------------------------------------------------
    // Internal methods
    // --------------------------------------------------

    public final void startScanners() {
        // Reset on every real switch into ACTIVE, so getScanElapsedSeconds measures the latest
        // active run.
        scanStartTime = new java.util.Date().getTime();
        Logger.d(TAG, "Starting scan");
        for (ScannerBase scanner : scanners.values()) {
            scanner.startSession();
        }
    }

    public final void startPassiveScan() {
        // Passive mode is applied by calling stopSession on every scanner, unlike STOPPED, which
        // calls stopScan.
        Logger.d(TAG, "Starting passive scan");

        for (ScannerBase scanner : scanners.values()) {
            scanner.stopSession();
        }
    }

    public final void stopScanners() {
        Logger.d(TAG, "Stopping scan");
        for (ScannerBase scanner : scanners.values()) {
            // STOPPED calls stopScan on each scanner, not stopSession.
            scanner.stopScan();
        }
    }

    public final void addScanners() {
        // Test mode replaces the network scanners: only the TEST provider is added. put overwrites
        // any entry with the same key.
        if (ConfigManager.getInstance().isInTestMode()) {
            Logger.i(TAG, "Adding TEST scanner");
            ScannerBase scanner = TestDeviceProvider.getInstance();
            scanners.put(DiscoveryProtocol.TEST, scanner);
        } else {
            Logger.d(TAG, "Adding SSDP scanner");
            scanners.put(
                DiscoveryProtocol.SSDP,
                SsdpScanner.getInstance(context)
            );

            Logger.d(TAG, "Adding MSF scanner");
            scanners.put(
                DiscoveryProtocol.MSF,
                MsfScanner.getInstance(context)
            );
        }
    }

    public final void initPostConfigScanners() {
        initGoogleCastScanner();
        initMdnsScanner();
    }

    public final void initGoogleCastScanner() {
        // Skips a repeat add, so a second post-config pass keeps the existing GCAST scanner.
        if (
            scanners.containsKey(DiscoveryProtocol.GCAST)
        ) {
            Logger.w(
                TAG,
                "initGooglecastScanner_postConfig - IGNORING as googlecast has already been added."
            );
            return;
        }

        // The GCAST scanner is wanted when either of the two screen configs checked here exists;
        // both missing, or a config read error, leaves it out.
        try {
            if (
                (
                    ConfigManager.getInstance()
                        .getScreenDeviceConfig(ScreenType2.CHROMECAST.key) ==
                    null
                ) &&
                (
                    ConfigManager
                        .getInstance()
                        .getScreenDeviceConfig(ScreenType2.SONY_ANDROID_TV.key) ==
                    null
                )
            ) {
                Logger.d(
                    TAG,
                    "initGooglecastScanner_postConfig - NOT ADDING googlecast as neither Chromecast nor Sony Android TV are allowed"
                );
                return;
            }
        } catch (ConfigDBException e) {
            Logger.e(
                TAG,
                "initGoogleCastScanner_postConfig - FAILED to fetch ScreenDeviceConfig " +
                e
            );
            return;
        }

        // The scanner is built with the app store id of the CHROMECAST screen config; a null or
        // empty id adds nothing, though the state is still logged.
        String appStoreId = ScreenType2.CHROMECAST.getConfig().mAppStoreId;

        if (!TextUtils.isEmpty(appStoreId)) {
            Logger.d(TAG, "Adding GCAST scanner");
            GoogleCastScanner scanner = GoogleCastScanner.create(
                context,
                appStoreId
            );
            scanners.put(DiscoveryProtocol.GCAST, scanner);
        }
        logScanState();
    }

    public final void initMdnsScanner() {
        // Skips a repeat add, so a second post-config pass keeps the existing MDNS scanner.
        if (scanners.containsKey(DiscoveryProtocol.MDNS)) {
            Logger.w(
                TAG,
                "initMdnsScanner_postConfig - IGNORING as mdns has already been added."
            );
            return;
        }

        try {
            if (
                ConfigManager
                    .getInstance()
                    .getScreenDeviceConfig(ScreenType2.VIZIO_SMARTCAST.key) ==
                null
            ) {
                Logger.d(
                    TAG,
                    "initMdnscanner_postConfig - NOT ADDING mdns as VIZIO_SMARTCAST is not an allowed device"
                );
                return;
            }
        } catch (ConfigDBException e) {
            Logger.e(
                TAG,
                "initMdnsScanner_postConfig - FAILED to fetch ScreenDeviceConfig " +
                e
            );
        }

        // The minimum SDK level comes from the config JSON, defaulting to 21. Example: a minimum
        // of 23 on a device at SDK 22 skips MDNS, while SDK 23 or higher adds it.
        int minAndroidVersionRequired = JSONReader.getInteger(
            ConfigManager.getInstance().getJson(),
            MIN_SUPPORTED_VERSION_KEY,
            21 /* Default Android version supporting nsdmanager */
        );

        int version = Build.VERSION.SDK_INT;

        if (version >= minAndroidVersionRequired) {
            Logger.d(TAG, "Adding MDNS scanner");
            MdnsDiscovery scanner = MdnsDiscovery.getInstance(context);
            scanners.put(DiscoveryProtocol.MDNS, scanner);
        } else {
            Logger.d(
                TAG,
                "NOT initializing MDNS scanner as version " +
                version +
                " is less than " +
                minAndroidVersionRequired
            );
        }
        logScanState();
    }

    public final void removeAllScanners() {
        Logger.d(TAG, "Removing all scanners");
        // Clears only the map; callers stop and reset scanners first, as uninitScan does.
        scanners.clear();
        logScanState();
    }

    public final void changeScanMode(ScannerBase.ScanState mode) {
        // Mode change without a timeout; for ACTIVE this also cancels a pending passive timeout.
        changeScanMode(mode, false);
    }

    @VisibleForTesting
    public synchronized void changeScanMode(
        ScannerBase.ScanState mode,
        boolean timeoutNeeded
    ) {
        // Before any init stage, mode signals are dropped and the scanners keep their current
        // state.
        if (!isScanInitialized()) {
            Logger.e(
                TAG,
                "Called change scan mode when didInitScan is false"
            );
            return;
        }

        switch (mode) {
            case ACTIVE:
                ScannerBase.ScanState activeState = ScannerBase.ScanState.ACTIVE;
                // Starting scanners only on a real transition avoids restarting sessions, and
                // resetting scanStartTime, when ACTIVE is requested again.
                if (ScannerBase.state != activeState) {
                    Logger.i(TAG, "Changing mode - ACTIVE");
                    ScannerBase.setState(activeState);
                    startScanners();
                }
                // The timer changes only when the request differs from the pending flag. Example:
                // foreground (true) with nothing pending posts the 30 s timer, another true
                // request while pending keeps the original deadline, and UI shown (false) while
                // pending removes it.
                if (timeoutNeeded != passiveTimeoutPending) {
                    if (timeoutNeeded) {
                        // update the timeout
                        handler.removeCallbacks(passiveRunnable);
                        handler.postDelayed(passiveRunnable, 30000); // 30
                        // secs
                        passiveTimeoutPending = true;
                        Logger.v(
                            TAG,
                            "Set 30 secs timeout to go to passive state"
                        );
                    } else {
                        handler.removeCallbacks(passiveRunnable);
                        passiveTimeoutPending = false;
                    }
                }
                break;
            case PASSIVE:
                // Only ACTIVE drops to PASSIVE; a PASSIVE request while STOPPED leaves scanning
                // stopped, but any pending timer is still cleared.
                if (ScannerBase.state == ScannerBase.ScanState.ACTIVE) {
                    Logger.i(
                        TAG,
                        "Changing mode - PASSIVE"
                    );
                    ScannerBase.setState(ScannerBase.ScanState.PASSIVE);
                    startPassiveScan();
                }
                handler.removeCallbacks(passiveRunnable);
                passiveTimeoutPending = false;
                break;
            case STOPPED:
                ScannerBase.ScanState stoppedState =
                    ScannerBase.ScanState.STOPPED;
                // stopScanners runs only on a real transition; the timer is cleared either way.
                if (ScannerBase.state != stoppedState) {
                    Logger.i(
                        TAG,
                        "Changing mode - STOPPED"
                    );
                    ScannerBase.setState(stoppedState);
                    stopScanners();
                }
                handler.removeCallbacks(passiveRunnable);
                passiveTimeoutPending = false;
                break;
            default:
                Logger.e(TAG, "Unexpected scan mode!");
        }
        logScanState();
        return;
    }

    public final String describeScanners() {
        // Description in the form of a space separated list of all scanners
        // currently added
        StringBuilder descr = new StringBuilder();
        // Keys come from a ConcurrentHashMap, so they follow its iteration order, not insertion
        // order. Example: SSDP and MSF give [SSDP MSF] or [MSF SSDP], and an empty map gives [].
        Set<DiscoveryProtocol> keys = scanners.keySet();
        for (DiscoveryProtocol key : keys) {
            if (descr.toString().equals("")) {
                descr = new StringBuilder(key.toString());
            } else {
                descr.append(" ").append(key.toString());
            }
        }
        descr = new StringBuilder("[" + descr + "]");
        return descr.toString();
    }

    public final void logScanState() {
        Logger.v(
            TAG,
            "Scanners=" +
            describeScanners() +
            " mode=" +
            ScannerBase.state.toString() +
            " passiveRunnable=" +
            passiveTimeoutPending
        );
    }
}
