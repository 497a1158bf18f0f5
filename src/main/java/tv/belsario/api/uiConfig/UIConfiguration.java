package tv.belsario.api.uiConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration;
import tv.belsario.api.uiConfig.cardConfig.UICardType;

/**
 * The host's card texts, one configuration per card type ({@code
 * BelsarioContext.getUIConfiguration()}). The SDK reads them each time it shows a card; a new
 * layouts config starts an empty one.
 */
public class UIConfiguration {

    public final ConcurrentHashMap<UICardType, CardConfiguration> configurations = new ConcurrentHashMap<>();

    /**
     * Sets the texts of the card the configuration names, replacing earlier ones.
     */
    public void setConfiguration(@NonNull CardConfiguration configuration) {
        configurations.put(configuration.getCardType(), configuration);
    }

    @Nullable
    public CardConfiguration getConfiguration(@NonNull UICardType cardType) {
        return configurations.get(cardType);
    }
}
