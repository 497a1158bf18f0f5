/*
 * Reports GUIDED_SMART_INSTALL as its card type, the key UIConfiguration keeps it under, so a
 * later instance replaces an earlier one. Besides the shared title and subtitle, it carries a
 * public call-to-action text that may be null.
 */
package tv.belsario.api.uiConfig.cardConfig.smartHelp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration;
import tv.belsario.api.uiConfig.cardConfig.UICardType;

/**
 * Texts of the GUIDED_SMART_INSTALL card: title, subtitle and the call-to-action button.
 */
public class GuidedSmartInstallCardConfiguration extends CardConfiguration {

    @Nullable
    public String ctaText;

    public GuidedSmartInstallCardConfiguration(@Nullable String title, @Nullable String subtitle, @Nullable String ctaText) {
        super(title, subtitle);
        this.ctaText = ctaText;
    }

    @NonNull
    @Override
    public UICardType getCardType() {
        return UICardType.GUIDED_SMART_INSTALL;
    }

    @Nullable
    public String getCtaText() {
        return ctaText;
    }
}
