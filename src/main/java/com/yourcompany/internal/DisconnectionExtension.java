package com.yourcompany.internal;

import java.util.HashMap;

/**
 * Added by ControllerFactory for sync clients whose connection the TV side can end
 * (DisconnectingSyncClient): a new launch first drops a sync connection left open by an earlier
 * one, and a disconnect closes the connection after the controller's own disconnect.
 */
public class DisconnectionExtension extends DeviceClientExtension {

    public DisconnectionExtension(BaseDeviceController deviceController) {
        super(deviceController);
    }

    @Override
    public boolean launchAndConnect2(HashMap<String, String> appParams, boolean forceInstall, DeviceConnector.ConnectionCallback cb) {
        BaseSyncClient client = getChannel();
        if (client != null && client.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED) {
            client.disconnect();
        }
        return super.launchAndConnect2(appParams, forceInstall, cb);
    }

    @Override
    public void disconnect(boolean shouldStopVideo, String disconnectReason) {
        super.disconnect(shouldStopVideo, disconnectReason);
        BaseSyncClient client = getChannel();
        if (client != null) {
            client.disconnect();
        }
    }
}
