/*
 * Connects to a Chromecast in two stages: launchApps starts the receiver app, and only its success
 * callback opens the sync channel through connectSync, using the config from getSyncChannelConfig.
 * Each stage sends its failure and its disconnection to its own handler, so a launch problem and a
 * sync problem reach different methods. The overridden markConnected lets notifyConnectionSuccess
 * run only when both the stopRequested and connected flags are set.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * Launch first, then sync: the cast session must exist before its channel (or the session id that
 * names the pub/sub channel) can be joined. Success is reported once both are done.
 */
public class GoogleCastConnection extends ConnectionMetricsReporter {

    public static final String TAG = "GoogleCastConnection";

    public GoogleCastConnection(BaseDeviceController appInfo) {
        super(appInfo);
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> params, final boolean autoJoin, final DeviceConnector.ConnectionCallback listener) {
        // The superclass call runs before the launch starts. The response callback below forwards
        // to the outer listener field, not to the listener argument.
        super.launchAndConnect2(params, autoJoin, listener);

        return launchApps(params, autoJoin, new DeviceConnector.ConnectionCallback() {
            @Override
            public void onResponse(int responseType, String id, int count) {
                if (GoogleCastConnection.this.listener != null) {
                    GoogleCastConnection.this.listener.onResponse(responseType, id, count);
                }
            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, "Cast app launched, joining its sync channel");
                // markStopRequested runs before connectSync starts, so it has already run by the
                // time the sync success calls markConnected.
                markStopRequested();
                final SyncChannelConfig config = getSyncChannelConfig();
                connectSync(config, autoJoin, new IChannelProvider.IChannelStatusCallback() {
                    @Override
                    public void onConnectionSuccess() {
                        markConnected();
                    }

                    @Override
                    public void onConnectionFailure(BelsarioError error) {
                        Logger.w(TAG, "FAILED sync connect on channel = " + config);
                        handleConnectionFailure(error);
                    }

                    @Override
                    public void onDisconnection(BelsarioError error) {
                        handleScreenDisconnect(error);
                    }
                });
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                handleConnectionError(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                handleDisconnection(error);
            }
        });
    }

    @Override
    public void markConnected() {
        super.markConnected();
        // notifyConnectionSuccess runs only when stopRequested and connected are both true after
        // super.markConnected. A call with either flag false reports nothing.
        if (stopRequested && connected) {
            notifyConnectionSuccess();
        }
    }
}
