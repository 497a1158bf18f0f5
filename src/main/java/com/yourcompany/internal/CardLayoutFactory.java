/*
 * Picks a card view from the configured card layout; the name argument is never read, so the
 * result depends only on layoutsConfig.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class CardLayoutFactory extends BaseLayoutFactory {

    public CardLayoutFactory(LayoutsConfig layoutConfig) {
        super(layoutConfig);
    }

    @Override
    public ResultCallback2 createLayout(String name) {
        FindingDeviceFragment cardView = null;
        LayoutsConfig.CardLayout cardLayout = layoutsConfig.getCardLayout();
        // Only OVERLAY yields a view; any other layout, including null, returns null.
        if(LayoutsConfig.CardLayout.OVERLAY == cardLayout) {
            cardView = new FindingDeviceFragment();
        }
        return cardView;
    }

}
