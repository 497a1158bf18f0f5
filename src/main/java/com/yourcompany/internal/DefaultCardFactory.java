/*
 * Supplies the default card layout: createLayout ignores the device type and returns a new
 * ManualAppInstallCardFragment on each call.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class DefaultCardFactory extends BaseLayoutFactory {
    public DefaultCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultCallback2 createLayout(String deviceType) {
        return new ManualAppInstallCardFragment();
    }
}
