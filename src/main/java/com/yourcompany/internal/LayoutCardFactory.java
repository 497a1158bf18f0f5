/*
 * Chooses the card fragment from LayoutsConfig. The player-card setting wins and yields
 * MultiDeviceSmartInstallOverlayFragment; otherwise an OVERLAY card layout yields
 * SmartInstallFragment, and any other layout yields null.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class LayoutCardFactory extends BaseLayoutFactory {
    public LayoutCardFactory(LayoutsConfig cfg) {
        super(cfg);
    }

    @Override
    public ResultCallback2 createLayout(String style) {
        if (this.layoutsConfig.usesPlayerCard()) {
            return new MultiDeviceSmartInstallOverlayFragment();
        }
        LayoutsConfig.CardLayout cardLayout = this.layoutsConfig.getCardLayout();
        return LayoutsConfig.CardLayout.OVERLAY == cardLayout ? new SmartInstallFragment() : null;
    }
}
