/*
 * Fixes the card type to CAST_INTRODUCTION, which is the key UIConfiguration stores texts under,
 * so setting a second instance replaces the first. The call-to-action text is a public field and,
 * like title and subtitle, may be null.
 */
package tv.belsario.api.uiConfig.cardConfig.smartHelp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration;
import tv.belsario.api.uiConfig.cardConfig.UICardType;

/**
 * Texts of the CAST_INTRODUCTION card: title, subtitle and the call-to-action button.
 */
public class CastIntroductionCardConfiguration extends CardConfiguration {

    @Nullable
    public String ctaText;

    public CastIntroductionCardConfiguration(@Nullable String title, @Nullable String subtitle, @Nullable String ctaText) {
        super(title, subtitle);
        this.ctaText = ctaText;
    }

    @NonNull
    @Override
    public UICardType getCardType() {
        return UICardType.CAST_INTRODUCTION;
    }

    @Nullable
    public String getCtaText() {
        return ctaText;
    }
}
