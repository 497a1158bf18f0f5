package com.yourcompany.internal;

import tv.belsario.utils.Logger;

/**
 * The controller factory used in test mode. A device registered by TestDeviceProvider (one of its
 * services is a TestDevice) gets a SyncController, which answers every check from the TestDevice's
 * SyncConfig, with the state of the type the device stands for; there is no TV behind it. Every
 * other device gets its controller from ControllerFactory.
 */
public class AlternateControllerFactory {

    public static final String TAG = "AlternateControllerFactory";

    public static BaseDeviceController createController(Device device) {
        for (SsdpInstance service : device.servicesByType.values()) {
            if (service instanceof TestDevice) {
                Logger.v(TAG, "Creating test controller for " + device.friendlyName);
                SyncController controller = new SyncController(device);
                controller.setState(DeviceTypeMapper.mapDeviceType(device));
                return controller;
            }
        }
        return ControllerFactory.createController(device);
    }
}
