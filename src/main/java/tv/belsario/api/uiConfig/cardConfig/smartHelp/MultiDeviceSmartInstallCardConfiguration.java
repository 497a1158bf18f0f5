/*
 * Adds no text beyond the shared title and subtitle; it only reports MULTI_DEVICE_SMART_INSTALL as
 * its card type, the key UIConfiguration stores it under, so a later instance replaces an earlier
 * one.
 */
package tv.belsario.api.uiConfig.cardConfig.smartHelp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration;
import tv.belsario.api.uiConfig.cardConfig.UICardType;

/**
 * Texts of the MULTI_DEVICE_SMART_INSTALL card: title and subtitle.
 */
public class MultiDeviceSmartInstallCardConfiguration extends CardConfiguration {

    public MultiDeviceSmartInstallCardConfiguration(@Nullable String title, @Nullable String subtitle) {
        super(title, subtitle);
    }

    @NonNull
    @Override
    public UICardType getCardType() {
        return UICardType.MULTI_DEVICE_SMART_INSTALL;
    }
}
