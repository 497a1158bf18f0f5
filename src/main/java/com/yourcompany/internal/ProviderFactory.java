package com.yourcompany.internal;

import tv.belsario.config.api.ConfigManager;

/**
 * Factory for choosing the concrete BaseDeviceController type for a discovered device.
 */
public class ProviderFactory {

    public static BaseDeviceController createProvider(Device discoveredDevice) {
        // The factory is chosen only by the config's test mode, which is checked again on
        // every call.
        if (ConfigManager.getInstance().isInTestMode()) {
            return AlternateControllerFactory.createController(discoveredDevice);
        } else {
            return ControllerFactory.createController(discoveredDevice);
        }
    }

}
