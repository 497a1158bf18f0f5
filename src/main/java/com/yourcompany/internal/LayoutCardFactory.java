package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class LayoutCardFactory extends CardFactory {
    public LayoutCardFactory(LayoutsConfig cfg) {
        super(cfg);
    }

    @Override
    public ResultCallback2 createCard(String style) {
        if (this.cardLayoutConfig.usesPlayerCard()) {
            return new PlayerCardBase();
        }
        LayoutsConfig.CardLayout cardLayout = this.cardLayoutConfig.getCardLayout();
        return LayoutsConfig.CardLayout.OVERLAY == cardLayout ? new OverlayCard() : null;
    }
}
