/*
 * Layers cloud UI config over local settings: each getter first takes the superclass value, then
 * asks ConfigManager for a UIConfig and, when one exists and carries the matching field, returns
 * the cloud value instead. The UIConfig is fetched afresh on every getter call and nothing is
 * cached, so a config that becomes ready later takes effect on the next call. When the config
 * store throws, the local value stands.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * Tries to fetch configuration properties from the Cloud config, merging them with the properties set locally.
 *
 * @see ForwardingCastUiConfig
 */
public final class LegacyCloudUiConfigSource extends ForwardingCastUiConfig {

    public static final String TAG = "LegacyCloudUiConfigSource";

    /**
     * Queried on every getter call; a ConfigDBException from it is treated as the cloud config not
     * being ready yet.
     */
    @NonNull
    public final ConfigManager configManager;

    public LegacyCloudUiConfigSource(@Nullable UiConfigAccessor defaultSettings, @NonNull ConfigManager configManager) {
        super(defaultSettings);
        this.configManager = configManager;
    }

    /**
     * Returns null instead of throwing when the config store fails, so callers only need a null
     * check before reading fields.
     */
    @Nullable
    public final UIConfig getInternal() {
        UIConfig uiConfig;

        try {
            uiConfig = configManager.getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(TAG, "UI Config not ready");
            uiConfig = null;
        }

        return uiConfig;
    }

    /**
     * Reads the cloud field shouldShowFirstTimeUserHelpCard; e.g. local true with that field
     * present as false returns false, while an absent field keeps true.
     */
    @Override
    public boolean isAnimated() {
        boolean isAnimated = super.isAnimated();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasShouldShowFirstTimeUserHelp()) {
                isAnimated = cloudConfig.shouldShowFirstTimeUserHelpCard();
            }
        }

        return isAnimated;
    }

    /**
     * Overridden by shouldShowDeviceSelectionCardOnDeepLink only when the cloud config has that
     * field.
     */
    @Override
    public boolean isLoggingEnabled() {
        boolean isLoggingEnabled = super.isLoggingEnabled();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasShouldShowDeviceSelectionCardOnDeepLink()) {
                isLoggingEnabled = cloudConfig.shouldShowDeviceSelectionCardOnDeepLink();
            }
        }

        return isLoggingEnabled;
    }

    @Override
    public boolean isSwipeEnabled() {
        boolean isSwipeEnabled = super.isSwipeEnabled();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            // The cloud field shouldShowDeviceSelectionCardOnSmartNotification replaces the local
            // value only when present.
            if (cloudConfig.hasShouldShowDeviceSelectionCardOnSmartNotification()) {
                isSwipeEnabled = cloudConfig.shouldShowDeviceSelectionCardOnSmartNotification();
            }
        }

        return isSwipeEnabled;
    }

    @Override
    public boolean isReconnectEnabled() {
        boolean isReconnectEnabled = super.isReconnectEnabled();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            // shouldShowSwitchVideoCard decides when the cloud config has it.
            if (cloudConfig.hasShouldShowSwitchVideoCard()) {
                isReconnectEnabled = cloudConfig.shouldShowSwitchVideoCard();
            }
        }

        return isReconnectEnabled;
    }

    @Override
    public boolean isOverlayVisible() {
        boolean isOverlayVisible = super.isOverlayVisible();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            // shouldPlayOnPhoneOnDisconnect wins when it is set in the cloud config.
            if (cloudConfig.hasShouldPlayOnPhoneOnDisconnect()) {
                isOverlayVisible = cloudConfig.shouldPlayOnPhoneOnDisconnect();
            }
        }

        return isOverlayVisible;
    }

    /**
     * The cloud frequency replaces the local count outright, with no range check; e.g. local 3 and
     * cloud 5 gives 5, and a cloud 0 gives 0.
     */
    @Override
    public int getCardCount() {
        int cardCount = super.getCardCount();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasSmartPlayCardFrequency()) {
                cardCount = cloudConfig.getSmartPlayCardFrequency();
            }
        }

        return cardCount;
    }

    /**
     * Uses shouldPersistSmartPlayAcrossSessions from the cloud config when that field is present.
     */
    @Override
    public boolean isPhoneMode() {
        boolean isPhoneMode = super.isPhoneMode();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasShouldPersistSmartPlayAcrossSessions()) {
                isPhoneMode = cloudConfig.shouldPersistSmartPlayAcrossSessions();
            }
        }

        return isPhoneMode;
    }

    /**
     * Uses shouldRepeatSmartPlayUntilUserSelectsDevice when the cloud config has it.
     */
    @Override
    public boolean isTvOnly() {
        boolean isTvOnly = super.isTvOnly();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
                isTvOnly = cloudConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
            }
        }

        return isTvOnly;
    }

    /**
     * Uses shouldSmartPlayInvokePlayOnLocalDevice when the cloud config has it.
     */
    @Override
    public boolean isCustomTheme() {
        boolean isCustomTheme = super.isCustomTheme();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasShouldSmartPlayInvokePlayOnLocalDevice()) {
                isCustomTheme = cloudConfig.shouldSmartPlayInvokePlayOnLocalDevice();
            }
        }

        return isCustomTheme;
    }

    /**
     * Uses shouldSyncReconnect when the cloud config has it.
     */
    @Override
    public boolean isAccessibilityMode() {
        boolean isAccessibilityMode = super.isAccessibilityMode();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasShouldSyncReconnect()) {
                isAccessibilityMode = cloudConfig.shouldSyncReconnect();
            }
        }

        return isAccessibilityMode;
    }

    /**
     * Uses shouldShowSmartInstallCard when present; an unset cloud field leaves the local decision
     * in place.
     */
    @Override
    public boolean isSmartInstallEnabled() {
        boolean isSmartInstallEnabled = super.isSmartInstallEnabled();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasShouldShowSmartInstallCard()) {
                isSmartInstallEnabled = cloudConfig.shouldShowSmartInstallCard();
            }
        }

        return isSmartInstallEnabled;
    }

    /**
     * The cloud getter is named in days, and its value replaces the local gap unchanged, with no
     * unit conversion.
     */
    @Override
    public int getSmartInstallCardMinGap() {
        int minGap = super.getSmartInstallCardMinGap();

        UIConfig cloudConfig = getInternal();
        if (cloudConfig != null) {
            if (cloudConfig.hasSmartInstallCardMinGapInDays()) {
                minGap = cloudConfig.getSmartInstallCardMinGapInDays();
            }
        }

        return minGap;
    }

    /**
     * The whole "cardConfig" section; the facade then picks the device type's entry from it.
     */
    @Override
    public JSONObject getCardConfig(String cardId) {
        // cardId is passed only to the superclass fallback; whenever the cloud section is non-null
        // it is returned for every cardId.
        UIConfig cloudConfig = getInternal();
        JSONObject section = (cloudConfig != null) ? cloudConfig.getCardConfig() : null;
        return (section != null) ? section : super.getCardConfig(cardId);
    }

    @Override
    public JSONObject getScreenConfig(String screenId) {
        // Follows the same rule as getCardConfig: the cloud screenConfig section for any screenId,
        // else the local one; a null UIConfig and a null section both fall back.
        UIConfig cloudConfig = getInternal();
        JSONObject section = (cloudConfig != null) ? cloudConfig.getScreenConfig() : null;
        return (section != null) ? section : super.getScreenConfig(screenId);
    }
}
