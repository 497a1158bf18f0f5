/*
 * Picks the first-time help card from the layouts config held by the base factory: a STYLEABLE
 * card type gives FirstTimeHelpFragment, and any other value, including null, gives
 * FirstTimeHelpFragment2.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class FirstTimeHelpCardFactory extends BaseLayoutFactory {
    public FirstTimeHelpCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultCallback2 createLayout(String nothing) {
        LayoutsConfig.CardType cardType = layoutsConfig.getFirstTimeHelpCardType();

        if (LayoutsConfig.CardType.STYLEABLE.equals(cardType)) {
            return new FirstTimeHelpFragment();
        } else {
            return new FirstTimeHelpFragment2();
        }
    }
}
