/*
 * A layout factory that passes the config to its base class and always returns a new
 * UnextendedPlayerCardFragment, whatever variant is requested.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class DefaultLayoutFactory extends BaseLayoutFactory {

    public DefaultLayoutFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultCallback2 createLayout(String layoutVariant) {
        return new UnextendedPlayerCardFragment();
    }
}
