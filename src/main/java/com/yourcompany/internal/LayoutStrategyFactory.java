/*
 * Chooses the pairing layout from the position-mode setting: "variable" in any case gives
 * PairingPinFragment, and any other value, null included, gives PairingCardFragment. The layout
 * name argument is not used.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class LayoutStrategyFactory extends BaseLayoutFactory {
    public LayoutStrategyFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultCallback2 createLayout(String str) {
        if ("variable".equalsIgnoreCase(SettingsFacade.getInstance().getPositionMode())) {
            return new PairingPinFragment();
        }
        return new PairingCardFragment();
    }
}
