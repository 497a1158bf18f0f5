/*
 * Picks the player-card fragment from the default interstitial id held by SettingsFacade rather
 * than from LayoutsConfig. The full-portrait id gives PlayerCardFragmentV3; any other value gives
 * PlayerCardFragment.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class PlayerCardFactory extends BaseLayoutFactory {
    public static final String DEFAULT_LAYOUT = "default_interstitial";
    public static final String FULL_PORTRAIT_LAYOUT = "full_portrait_image_interstitial";
    public static final String TAG = "PlayerCardFactory";

    public PlayerCardFactory(LayoutsConfig cfg) {
        super(cfg);
    }

    @Override
    public ResultCallback2 createLayout(String style) {
        Logger.d(TAG, "create invoked with layout config = " + SettingsFacade.getInstance().getDefaultInterstitialId());
        // The literal equals FULL_PORTRAIT_LAYOUT and is the receiver of equals, so a null id
        // simply selects the V2 card.
        if ("full_portrait_image_interstitial".equals(SettingsFacade.getInstance().getDefaultInterstitialId())) {
            Logger.d(TAG, "return V3 player card");
            return new PlayerCardFragmentV3();
        }
        Logger.d(TAG, "return V2 player card");
        return new PlayerCardFragment();
    }
}
