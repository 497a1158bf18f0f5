package com.yourcompany.internal;

import tv.belsario.api.BelsarioContext;

/**
 * Factory for choosing the concrete BaseDeviceController type for a discovered device.
 */
public class ProviderFactory {

    public static BaseDeviceController createProvider(Device discoveredDevice) {
        // The factory is chosen only by BelsarioContext's m() result, which is checked again on
        // every call.
        if (BelsarioContext.getInstance().m()) {
            return AlternateControllerFactory.createController(discoveredDevice);
        } else {
            return ControllerFactory.createController(discoveredDevice);
        }
    }

}
