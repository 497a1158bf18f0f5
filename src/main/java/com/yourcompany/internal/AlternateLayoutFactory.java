/*
 * A layout factory that passes the config to its base class and always returns a new
 * DeviceCardFragment, whatever variant is requested.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class AlternateLayoutFactory extends BaseLayoutFactory {

    public AlternateLayoutFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultCallback2 createLayout(String layoutVariant) {
        return new DeviceCardFragment();
    }
}
