/*
 * Starts a sync channel connection and an app launch side by side, and reports success only after
 * both have succeeded. Sync success calls markConnected and launch success calls
 * markStopRequested; each then re-checks the connected and stopRequested flags in
 * checkConnectionState. Until both are set, it reports progress through the listener. Failures and
 * disconnections of each path go to separate superclass handlers.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import com.yourcompany.internal.DeviceConnector.ConnectionCallback;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SyncLaunchConnection extends ConnectionMetricsReporter {

    public static final String TAG = "SyncLaunchConnectionExtension";

    public SyncLaunchConnection(BaseDeviceController appInfo) {
        super(appInfo);
    }

    // Start both the sync connection as well as the launch
    @Override
    public boolean launchAndConnect2(HashMap<String, String> params, final boolean autoJoin, final ConnectionCallback listener) {

        // The superclass runs first and receives params before the extra launch entry is added
        // below.
        super.launchAndConnect2(params, autoJoin, listener);

        final SyncChannelConfig config = getSyncChannelConfig();

        // Both paths are started without waiting on each other, so their success callbacks may
        // arrive in either order.
        Logger.d(TAG, String.format("S&L [1]: STARTING sync connect on channel = %s ...", config));

        // Launch and Sync Connection Start Code
        connectSync(config, autoJoin, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, String.format("S&L [1]: SUCCESS with sync connect on channel = %s", config));
                markConnected();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, String.format("S&L [1]: FAILED with sync connect on channel = %s", config));
                handleConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(TAG, String.format("S&L [1]: DISCONNECTED with sync connect on channel = %s", config));
                handleScreenDisconnect(error);
            }
        });


        Logger.d(TAG, "S&L [2]: STARTING Launch apps ...");

        // Mark the launch parameters as a sync-and-launch connection
        if (params == null) {
            // A null params gets a new map. A non-null map from the caller is modified in place.
            params = new HashMap<>();
        }
        params.put("vzb", "y");

        launchApps(params, autoJoin, new ConnectionCallback() {
            @Override
            public void onResponse(int responseType, String id, int count) {
            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, "S&L [2]: SUCCESS with launch app " + config);
                // Launch success sets the stopRequested flag that checkConnectionState pairs with
                // connected.
                markStopRequested();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, "S&L [2]: FAILED with launch app " + config);
                handleConnectionError(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(TAG, "S&L [2]: DISCONNECTED with launch app " + config);
                handleDisconnection(error);
            }
        });

        // Returns true once both attempts are started; outcomes arrive through the callbacks.
        return true;
    }

    @Override
    public void markConnected() {
        super.markConnected();
        // Re-checked after the superclass call so the flag it sets is visible.
        checkConnectionState();
    }

    @Override
    public void markStopRequested() {
        super.markStopRequested();
        checkConnectionState();
    }

    public final void checkConnectionState() {
        // Each call that sees both flags set calls notifyConnectionSuccess.
        if (stopRequested && connected) {
            Logger.i(TAG, "S&L [3]: CONNECTION-SUCCESS! (both isAppLaunched and isSyncHelloReceived are true");
            notifyConnectionSuccess();
        } else {
            Logger.i(TAG, String.format("S&L [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s", stopRequested, connected));
            // Example: if sync succeeds first (connected true, stopRequested false), the listener
            // receives onResponse(1, "connected", 2). If launch succeeds first, it receives
            // "launched".
            if (listener != null) {
                listener.onResponse(1, stopRequested ? "launched" : "connected", 2);
            }
        }
    }
}
