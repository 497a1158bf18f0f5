/*
 * Declares only getters over UI settings: boolean feature flags, counts and delays, card layouts,
 * display strings, and JSON sub-configurations fetched by card, screen or style id. Most getters
 * are marked @NonNull. Those that are not carry no such promise, so callers must be ready for
 * null.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

/**
 * Read access to the UI configuration values.
 */
public interface UiConfigAccessor {

    int getSessionTimeoutSeconds();

    boolean isDismissAllowed();

    boolean isAutoHide();

    boolean isBackgroundDismissAllowed();

    boolean isCustomTheme();

    boolean isDebugMode();

    boolean isCastEnabled();

    boolean isLaunchEnabled();

    int getDiscoveryTimeoutSeconds();

    boolean isTvOnly();

    int getMaxAttempts();

    /**
     * A method of this name on SettingsFacade decides, in AppInstallDeviceManager, whether a
     * device whose status query failed is still listed, provided isReady2 also holds.
     */
    boolean isSkipAllowed();

    JSONObject getCardConfig(String cardType);

    JSONObject getScreenConfig(String screenType);

    boolean isPhoneMode();

    boolean isLoggingEnabled();

    int getHideDelay();

    boolean isAnalyticsEnabled();

    boolean isTutorialEnabled();

    boolean isCloseButtonVisible();

    boolean isPlayOnPhoneVisible();

    boolean isDeviceListVisible();

    boolean isAutoSelectEnabled();

    boolean isCountdownVisible();

    boolean isReconnectEnabled();

    boolean isRetryAllowed();

    boolean isSwipeEnabled();

    int getColumnCount();

    boolean isAnimated();

    boolean isFullScreenEnabled();

    boolean isMiniControllerEnabled();

    boolean isOverlayVisible();

    boolean isTitleVisible();

    boolean isSubtitleVisible();

    @NonNull
    LayoutsConfig.CardLayout getTvCardLayout();

    @NonNull
    String getIconUrl();

    @NonNull
    String getTitleText();

    @NonNull
    String getHeaderText();

    @NonNull
    LayoutsConfig.CardLayout getPhoneCardLayout();

    @NonNull
    String getPlayOnPhoneText();

    /**
     * Returning CharSequence rather than String lets the description, message, caption and
     * secondary action texts carry styling spans. Calling toString on them drops that styling.
     */
    @NonNull
    CharSequence getDescriptionText();

    @NonNull
    String getButtonText();

    @NonNull
    String getLabelText();

    @NonNull
    String getHintText();

    @NonNull
    String getFooterText();

    @NonNull
    CharSequence getMessageText();

    @NonNull
    CharSequence getCaptionText();

    @NonNull
    LayoutsConfig.CardLayout getInterstitialLayout();

    @NonNull
    String getLinkText();

    @NonNull
    String getAppName();

    @NonNull
    String getCancelText();

    @NonNull
    String getConfirmText();

    @NonNull
    String getRetryText();

    @NonNull
    String getPrimaryActionText();

    @NonNull
    LayoutsConfig.CardLayout getOverlayLayout();

    @NonNull
    CharSequence getSecondaryActionText();

    @NonNull
    String getTapToTvText();

    @NonNull
    String getSearchingText();

    @NonNull
    String getFindingDeviceText();

    @NonNull
    String getFindingCastableText();

    @NonNull
    LayoutsConfig.CardLayout getBannerLayout();

    @NonNull
    String getDisconnectText();

    @NonNull
    String getConnectingText();

    @NonNull
    String getSelectDeviceText();

    @NonNull
    String getCastPromptText();

    @NonNull
    String getErrorText();

    @NonNull
    String getStatusText();

    @NonNull
    String getFailureText();

    @NonNull
    String getSuccessText();

    @NonNull
    String getRetryPromptText();

    @NonNull
    String getLaunchText();

    @NonNull
    String getInstructionText();

    @NonNull
    String getPlaceholderText();

    @NonNull
    String getWarningText();

    @NonNull
    String getNoticeText();

    @NonNull
    String getPositionText();

    @NonNull
    String getInterstitialVersion();

    @NonNull
    String getTermsText();

    @NonNull
    String getLogoUrl();

    @NonNull
    String getThemeName();

    @NonNull
    String getColorHex();

    @NonNull
    String getFontName();

    @NonNull
    String getAnimationName();

    String getUnitId();

    String getPlacementId();

    String getTrackingId();

    String getRegionCode();

    @NonNull
    String getLocale();

    @NonNull
    String getPromoText();

    @NonNull
    String getBadgeText();

    @NonNull
    String getSubmitText();

    @NonNull
    String getDismissText();

    @NonNull
    String getSourceName();

    @NonNull
    String getCategory();

    @NonNull
    String getLocalizedString(String key);

    /**
     * A style config must always be returned as an object, even for an id with no settings, unlike
     * the card and screen configs above.
     */
    @NonNull
    JSONObject getStyleConfig(String styleId);

    @NonNull
    String getDefaultInterstitialId();

    boolean isCompactMode();

    @NonNull
    String getHelpText();

    @NonNull
    String getBackText();

    @NonNull
    String getNextText();

    @NonNull
    String getSkipText();

    @NonNull
    String getDoneText();

    @NonNull
    String getPositionMode();

    @NonNull
    String getHeaderImageUrl();

    @NonNull
    String getFooterImageUrl();

    @NonNull
    String getBodyText();

    @NonNull
    String getSupportText();

    @NonNull
    String getCopyrightText();

    @NonNull
    String getSlogan();

    boolean isBannerVisible();

    boolean isVibrationEnabled();

    @NonNull
    String getAdLabel();

    boolean isSoundEnabled();
    int getCardCount();
    @NonNull
    String getSubtitleText();
    @NonNull
    String getPrivacyText();
    boolean isHapticEnabled();
    boolean isNightMode();
    boolean isAccessibilityMode();

    @NonNull
    LayoutsConfig.ChromecastSyncType getSyncType();

    /**
     * The manual app install card's header and button; <screen_device_type> and
     * <screen_friendly_name> are left for the card to fill.
     */
    @NonNull
    String getHeaderTemplate();

    @NonNull
    String getButtonTemplate();

    /**
     * The guided install card's confirm button.
     */
    @NonNull
    String getOkButtonLabel();

    boolean isSmartInstallEnabled();

    /**
     * Days that must pass after the smart install card was shown before it shows again.
     */
    int getSmartInstallCardMinGap();
}
