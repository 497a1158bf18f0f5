/*
 * Creates the command relay for a device: a non-null device gets a base DeviceCommandRelay bound
 * to it, and the ROKU screen type gets a RokuCommandRelay that wraps that base relay as its
 * delegate; a null device yields null.
 */
package com.yourcompany.internal;

public class ScreenHandlerFactory {

    public static DeviceCommandRelay createHandler(Device device) {

        if (device == null) {
            return null;
        }

        DeviceCommandRelay handler = new DeviceCommandRelay();
        handler.device = device;

        ScreenType2 screenType = device.getDeviceType();

        switch (screenType) {
            case ROKU:
                // Roku screens wrap the base handler
                RokuCommandRelay rokuHandler = new RokuCommandRelay();
                rokuHandler.delegate = handler;
                return rokuHandler;

            default:
                return handler;
        }
    }
}
