package tv.belsario.api.uiConfig.cardConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The host's texts for one card. A null text keeps the SDK's own.
 */
public abstract class CardConfiguration {

    @Nullable
    public String title;
    @Nullable
    public String subtitle;

    public CardConfiguration(@Nullable String title, @Nullable String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * The card these texts are for.
     */
    @NonNull
    public abstract UICardType getCardType();

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }
}
