/*
 * Device controller for a sender test mode. It talks to a test receiver over a
 * SenderTestVideoInfoClient sync channel instead of launching a TV app. launchAndConnect2 builds
 * connection parameters from this phone's external and local IPv4 addresses and opens the channel
 * through connectChannel. It forwards the channel's success, failure and disconnection events to
 * an optional callback. The status method is the ConfigManager's app id, and the app counts as
 * running while the channel is connected.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.BelsarioError;

public class SenderTestClient extends BaseDeviceController {
    public static final String TAG = "SenderTestClient";
    public final ConfigManager configManager;
    public NetworkUtils networkUtils;

    /**
     * The channel name is a fixed string, not taken from the config.
     */
    public String getChannelName() {
        return "SenderTestModeChannel";
    }

    @Override
    public String toString() {
        return TAG;
    }

    @VisibleForTesting
    public SenderTestClient(@NonNull NetworkUtils networkUtils, @NonNull ConfigManager configManager) {
        // The testing constructor uses a null device and takes its NetworkUtils and ConfigManager
        // from the caller.
        super((Device) null);
        this.channel = new SenderTestVideoInfoClient();
        this.networkUtils = networkUtils;
        this.configManager = configManager;
    }

    public SenderTestClient() {
        // The default constructor binds to the phone device and the ConfigManager singleton, and
        // leaves networkUtils unset.
        super(Device.getPhoneDevice());
        this.channel = new SenderTestVideoInfoClient();
        this.configManager = ConfigManager.getInstance();
    }

    @Override
    public String getStatusMethod() {
        return this.configManager.getAppID();
    }

    /**
     * The test client has no TV app: it counts as running while its sync channel is connected.
     */
    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        callback.onSuccess(this.channel.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // A new config is built on each call, so getConnectionParams and connectChannel each work
        // from their own copy.
        return SyncChannelConfigFactory.createSenderTestChannelConfig("ext_ip:int_ip");
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> map, boolean z, final DeviceConnector.ConnectionCallback connectionCallback) {
        // The map passed in is not used; the parameters are always rebuilt from the current
        // addresses. The boolean is passed on as allowSyncErrorMessages.
        connectChannel(getConnectionParams(), z, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // A null callback is allowed, and the channel events are then dropped.
                DeviceConnector.ConnectionCallback callback = connectionCallback;
                if (callback != null) {
                    callback.onConnectionSuccess();
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError belsarioError) {
                DeviceConnector.ConnectionCallback callback = connectionCallback;
                if (callback != null) {
                    callback.onConnectionFailure(belsarioError);
                }
            }

            @Override
            public void onDisconnection(BelsarioError belsarioError) {
                DeviceConnector.ConnectionCallback callback = connectionCallback;
                if (callback != null) {
                    callback.onDisconnection(belsarioError);
                }
            }
        });
        // This returns true right after the connect request is made; the real outcome arrives
        // later through the callback.
        return true;
    }

    /**
     * The sync channel's parameters: the channel id key of the config ("ext_ip:int_ip") with this
     * phone's external and local IPv4 addresses, so a test receiver on the same network names the
     * same channel. An address that is not known is left empty.
     */
    public HashMap<String, String> getConnectionParams() {
        String externalIp;
        try {
            externalIp = configManager.getExternalIPV4Address();
        } catch (ConfigDBException e) {
            externalIp = "";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(getSyncChannelConfig().getChannelId(), externalIp + ":" + NetworkUtils.getLocalIPv4Address());
        return params;
    }

    /**
     * Opens the sync channel named by params' value for the config's channel id key.
     */
    public void connectChannel(HashMap<String, String> params, boolean allowSyncErrorMessages, IChannelProvider.IChannelStatusCallback statusCallback) {
        SyncChannelConfig config = getSyncChannelConfig();
        this.channel.connect(config, params.get(config.getChannelId()), allowSyncErrorMessages, statusCallback);
    }
}
