/*
 * Chooses the interstitial layout from the configured interstitial version. A value equal to
 * LAYOUT_V2 yields AppInstallFragment2, and any other value, null included, yields
 * AppInstallFragment; the requested class name is not used.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class InterstitialLayoutFactory extends BaseLayoutFactory {
    public static final String LAYOUT_V1 = "interstitial_v1";
    public static final String LAYOUT_V2 = "interstitial_v2";

    public InterstitialLayoutFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultCallback2 createLayout(String className) {
        return (LAYOUT_V2.equals(SettingsFacade.getInstance().getInterstitialVersion()))? new AppInstallFragment2(): new AppInstallFragment();
    }
}
