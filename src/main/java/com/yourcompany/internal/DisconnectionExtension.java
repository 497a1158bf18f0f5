package com.yourcompany.internal;

/**
 * Added by ControllerFactory for sync clients whose connection the TV side can end
 * (DisconnectingSyncClient): a disconnect closes the sync connection after the controller's own
 * disconnect.
 */
public class DisconnectionExtension extends DeviceClientExtension {

    public DisconnectionExtension(BaseDeviceController deviceController) {
        super(deviceController);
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
