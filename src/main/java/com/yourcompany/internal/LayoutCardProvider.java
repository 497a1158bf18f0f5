/*
 * Picks the card callback from the layout config. Only the OVERLAY card layout yields a new
 * CastIntroductionFragment, and every other value yields null, so callers must handle a null
 * result. The context argument is not read.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

/**
 * <pre>
 *
 * Provides the callback for the OVERLAY card layout.
 * </pre>
 */
public class LayoutCardProvider extends BaseLayoutFactory {

    public LayoutCardProvider(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public ResultCallback2 createLayout(String context) {
        CastIntroductionFragment resultCallback = null;
        LayoutsConfig.CardLayout overlayLayout = layoutsConfig.getCardLayout();
        if (LayoutsConfig.CardLayout.OVERLAY == overlayLayout) {
            resultCallback = new CastIntroductionFragment();
        }
        return resultCallback;
    }
}
