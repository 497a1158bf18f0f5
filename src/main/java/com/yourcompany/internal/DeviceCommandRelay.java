/*
 * Forwards a command request and optional Boolean callback to the current device's controller, and
 * does nothing while device or its controller is null.
 */
package com.yourcompany.internal;

import androidx.annotation.Nullable;

import tv.belsario.utils.ICommandCallback;

public class DeviceCommandRelay {

    public Device device;

    public void sendCommand(
            CommandRequest commandRequest,
            @Nullable ICommandCallback<Boolean> callback) {
        if ((device != null) && (device.controller != null)) {
            device.controller.sendKey(commandRequest, callback);
        }
    }

}
