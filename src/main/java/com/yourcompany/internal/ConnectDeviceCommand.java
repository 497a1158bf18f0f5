/*
 * Connects to a device by queuing a LaunchAppStoreCommand for deviceId on the given CommandSocket,
 * passing the caller's callback straight to it.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class ConnectDeviceCommand extends Command<Boolean> {

    public CommandSocket service;
    public String deviceId;

    public ConnectDeviceCommand(CommandSocket socket, String deviceId) {
        this.service = socket;
        this.deviceId = deviceId;
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        // The Boolean result comes from the queued command, not from this class.
        LaunchAppStoreCommand command = new LaunchAppStoreCommand(deviceId, callback);
        service.addCommand(command);
    }
}
