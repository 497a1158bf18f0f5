/*
 * Implements the UI configuration accessor by forwarding each call to an optional delegate. When
 * the delegate is null, each method returns a fixed fallback: false or true for flags, a small
 * number for counts and timeouts, an empty or built-in English string for text, a preset card
 * layout, or a new empty JSONObject. Because the delegate is final, the choice between forwarding
 * and fallback is fixed at construction and is the same for every method. The class is abstract,
 * so a subclass is needed to create an instance; it can override single getters and inherit
 * forwarding for the rest.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

public abstract class ForwardingCastUiConfig implements UiConfigAccessor
{
    /**
     * Null is allowed. Every getter checks it on each call instead of failing, so a null delegate
     * yields a working object made only of fallbacks.
     */
    @Nullable
    public final UiConfigAccessor delegate;

    /**
     * Accepts null, which switches every getter to its fallback for the object's whole lifetime.
     */
    public ForwardingCastUiConfig(@Nullable UiConfigAccessor delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean isCastEnabled()
    {
        // With no delegate, casting reads as disabled. Most other flags below fall back to false
        // in the same way.
        return (delegate != null) ? delegate.isCastEnabled() : false;
    }

    @Override
    public boolean isLaunchEnabled()
    {
        return (delegate != null) ? delegate.isLaunchEnabled() : false;
    }

    @Override
    public boolean isDeviceListVisible()
    {
        return (delegate != null) ? delegate.isDeviceListVisible() : false;
    }

    @Override
    public boolean isAutoSelectEnabled()
    {
        // Auto-select reads as disabled when there is no delegate.
        return (delegate != null) ? delegate.isAutoSelectEnabled() : false;
    }

    @Override
    public boolean isMiniControllerEnabled()
    {
        return (delegate != null) ? delegate.isMiniControllerEnabled() : false;
    }

    @Override
    public int getMaxAttempts()
    {
        // Falls back to 2, not 0, so the count stays positive without a delegate.
        return (delegate != null) ? delegate.getMaxAttempts() : 2;
    }

    @Override
    public boolean isFullScreenEnabled()
    {
        return (delegate != null) ? delegate.isFullScreenEnabled() : false;
    }

    @Override
    public boolean isPlayOnPhoneVisible()
    {
        return (delegate != null) ? delegate.isPlayOnPhoneVisible() : false;
    }

    @Override
    public int getSessionTimeoutSeconds()
    {
        // Falls back to 30, the same as the discovery timeout fallback.
        return (delegate != null) ? delegate.getSessionTimeoutSeconds() : 30;
    }

    @Override
    public boolean isTutorialEnabled()
    {
        return (delegate != null) ? delegate.isTutorialEnabled() : false;
    }

    @Override
    public int getDiscoveryTimeoutSeconds()
    {
        // Shares the 30 fallback with the session timeout. Each is its own literal, so changing
        // one does not change the other.
        return (delegate != null) ? delegate.getDiscoveryTimeoutSeconds() : 30;
    }

    @Override
    public boolean isSkipAllowed()
    {
        // One of the few flags whose fallback is true: skipping is permitted when there is no
        // delegate.
        return (delegate != null) ? delegate.isSkipAllowed() : true;
    }

    @Override
    public JSONObject getCardConfig(String cardId)
    {
        // Without a delegate, the card id is ignored and a new empty JSONObject is built on each
        // call. Changes a caller makes to it are therefore not seen by later callers.
        return (delegate != null) ? delegate.getCardConfig(cardId) : new JSONObject();
    }

    @Override
    public JSONObject getScreenConfig(String screenId)
    {
        // Same as card config: the screen id is ignored and each call gets its own empty object.
        return (delegate != null) ? delegate.getScreenConfig(screenId) : new JSONObject();
    }

    @Override
    public boolean isRetryAllowed()
    {
        // Retry falls back to true, like skip.
        return (delegate != null) ? delegate.isRetryAllowed() : true;
    }

    @Override
    public boolean isDebugMode()
    {
        // Debug mode reads as off when there is no delegate.
        return (delegate != null) ? delegate.isDebugMode() : false;
    }

    @Override
    public int getCardCount()
    {
        // Falls back to 0 cards, unlike column count, which falls back to 4.
        return (delegate != null) ? delegate.getCardCount() : 0;
    }

    @Override
    public boolean isPhoneMode()
    {
        return (delegate != null) ? delegate.isPhoneMode() : false;
    }

    @Override
    public boolean isTvOnly()
    {
        return (delegate != null) ? delegate.isTvOnly() : false;
    }

    @Override
    public boolean isCustomTheme()
    {
        return (delegate != null) ? delegate.isCustomTheme() : false;
    }

    @Override
    public boolean isLoggingEnabled()
    {
        return (delegate != null) ? delegate.isLoggingEnabled() : false;
    }

    @Override
    public boolean isOverlayVisible()
    {
        return (delegate != null) ? delegate.isOverlayVisible() : false;
    }

    @Override
    public boolean isCloseButtonVisible()
    {
        return (delegate != null) ? delegate.isCloseButtonVisible() : false;
    }

    @Override
    public boolean isCountdownVisible()
    {
        return (delegate != null) ? delegate.isCountdownVisible() : false;
    }

    @Override
    public boolean isReconnectEnabled()
    {
        return (delegate != null) ? delegate.isReconnectEnabled() : false;
    }

    @Override
    public boolean isSwipeEnabled()
    {
        return (delegate != null) ? delegate.isSwipeEnabled() : false;
    }

    @Override
    public boolean isAnimated()
    {
        return (delegate != null) ? delegate.isAnimated() : false;
    }

    @Override
    public int getColumnCount()
    {
        // A fallback of 4 columns keeps this count non-zero when no delegate is set.
        return (delegate != null) ? delegate.getColumnCount() : 4;
    }

    @Override
    public boolean isCompactMode()
    {
        return (delegate != null) ? delegate.isCompactMode() : false;
    }

    @Override
    public boolean isTitleVisible()
    {
        return (delegate != null) ? delegate.isTitleVisible() : false;
    }

    @Override
    public boolean isSubtitleVisible()
    {
        return (delegate != null) ? delegate.isSubtitleVisible() : false;
    }

    @Override
    public boolean isBannerVisible()
    {
        return (delegate != null) ? delegate.isBannerVisible() : false;
    }

    @Override
    public boolean isVibrationEnabled()
    {
        // Vibration and sound both fall back to false.
        return (delegate != null) ? delegate.isVibrationEnabled() : false;
    }

    @Override
    public boolean isSoundEnabled()
    {
        return (delegate != null) ? delegate.isSoundEnabled() : false;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getPhoneCardLayout()
    {
        // Phone and TV card layouts both fall back to OVERLAY. Interstitial and banner layouts
        // fall back to INTERSTITIAL instead.
        return (delegate != null) ? delegate.getPhoneCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getHeaderText()
    {
        // Text getters annotated @NonNull return the empty string rather than null when there is
        // no delegate. With a delegate, its result is returned unchecked.
        return (delegate != null) ? delegate.getHeaderText() : "";
    }

    @NonNull
    @Override
    public CharSequence getDescriptionText()
    {
        // The empty string literal satisfies the CharSequence return type, because String
        // implements CharSequence.
        return (delegate != null) ? delegate.getDescriptionText() : "";
    }

    @NonNull
    @Override
    public String getButtonText()
    {
        return (delegate != null) ? delegate.getButtonText() : "";
    }

    @NonNull
    @Override
    public String getLabelText()
    {
        return (delegate != null) ? delegate.getLabelText() : "";
    }

    @NonNull
    @Override
    public String getHintText()
    {
        return (delegate != null) ? delegate.getHintText() : "";
    }

    @NonNull
    @Override
    public String getFooterText()
    {
        return (delegate != null) ? delegate.getFooterText() : "";
    }

    @NonNull
    @Override
    public CharSequence getMessageText()
    {
        return (delegate != null) ? delegate.getMessageText() : "";
    }

    @NonNull
    @Override
    public CharSequence getCaptionText()
    {
        return (delegate != null) ? delegate.getCaptionText() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getTvCardLayout()
    {
        // Same OVERLAY fallback as the phone layout, so without a delegate phone and TV cards
        // share one layout.
        return (delegate != null) ? delegate.getTvCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getPrimaryActionText()
    {
        return (delegate != null) ? delegate.getPrimaryActionText() : "";
    }

    @NonNull
    @Override
    public CharSequence getSecondaryActionText()
    {
        return (delegate != null) ? delegate.getSecondaryActionText() : "";
    }

    @NonNull
    @Override
    public String getTitleText()
    {
        return (delegate != null) ? delegate.getTitleText() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getInterstitialLayout()
    {
        // Falls back to INTERSTITIAL here, while the overlay layout below falls back to OVERLAY.
        return (delegate != null) ? delegate.getInterstitialLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getLinkText()
    {
        return (delegate != null) ? delegate.getLinkText() : "";
    }

    @NonNull
    @Override
    public String getIconUrl()
    {
        return (delegate != null) ? delegate.getIconUrl() : "";
    }

    @NonNull
    @Override
    public String getAppName()
    {
        return (delegate != null) ? delegate.getAppName() : "";
    }

    @NonNull
    @Override
    public String getCancelText()
    {
        return (delegate != null) ? delegate.getCancelText() : "";
    }

    @NonNull
    @Override
    public String getConfirmText()
    {
        return (delegate != null) ? delegate.getConfirmText() : "";
    }

    @NonNull
    @Override
    public String getRetryText()
    {
        return (delegate != null) ? delegate.getRetryText() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getOverlayLayout()
    {
        return (delegate != null) ? delegate.getOverlayLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getTapToTvText()
    {
        // One of the few text getters with a built-in English fallback instead of an empty string.
        // These texts are not passed through getLocalizedString by this class.
        return (delegate != null) ? delegate.getTapToTvText() : "Tap to TV";
    }

    @NonNull
    @Override
    public String getSearchingText()
    {
        return (delegate != null) ? delegate.getSearchingText() : "Finding nearby TV devices";
    }

    @NonNull
    @Override
    public String getPlayOnPhoneText()
    {
        // Has a built-in fallback, while isPlayOnPhoneVisible falls back to false. Without a
        // delegate, the text therefore exists while its visibility flag reads as off.
        return (delegate != null) ? delegate.getPlayOnPhoneText() : "Play On Phone";
    }

    @NonNull
    @Override
    public String getFindingDeviceText()
    {
        // Falls back to a singular phrase, while the castable search text below falls back to a
        // plural one. The two fallbacks are independent.
        return (delegate != null) ? delegate.getFindingDeviceText() : "Finding device";
    }

    @NonNull
    @Override
    public String getFindingCastableText()
    {
        return (delegate != null) ? delegate.getFindingCastableText() : "Finding castable devices";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getBannerLayout()
    {
        // Banner layout shares the INTERSTITIAL fallback with the interstitial layout.
        return (delegate != null) ? delegate.getBannerLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getDisconnectText()
    {
        return (delegate != null) ? delegate.getDisconnectText() : "";
    }

    @NonNull
    @Override
    public String getConnectingText()
    {
        return (delegate != null) ? delegate.getConnectingText() : "";
    }

    @NonNull
    @Override
    public String getSelectDeviceText()
    {
        // Another built-in English fallback, used only when no delegate is set.
        return (delegate != null) ? delegate.getSelectDeviceText() : "Select a Device";
    }

    @NonNull
    @Override
    public String getCastPromptText()
    {
        // The fallback keeps the angle-bracketed token as it is. This class does no substitution,
        // so the token reaches the caller unchanged.
        return (delegate != null) ? delegate.getCastPromptText() : "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getErrorText()
    {
        return (delegate != null) ? delegate.getErrorText() : "";
    }

    @NonNull
    @Override
    public String getStatusText()
    {
        return (delegate != null) ? delegate.getStatusText() : "";
    }

    @NonNull
    @Override
    public String getFailureText()
    {
        return (delegate != null) ? delegate.getFailureText() : "";
    }

    @NonNull
    @Override
    public String getSuccessText()
    {
        return (delegate != null) ? delegate.getSuccessText() : "";
    }

    @NonNull
    @Override
    public String getRetryPromptText()
    {
        return (delegate != null) ? delegate.getRetryPromptText() : "";
    }

    @NonNull
    @Override
    public String getLaunchText()
    {
        return (delegate != null) ? delegate.getLaunchText() : "";
    }

    @NonNull
    @Override
    public String getInstructionText()
    {
        return (delegate != null) ? delegate.getInstructionText() : "";
    }

    @NonNull
    @Override
    public String getPlaceholderText()
    {
        return (delegate != null) ? delegate.getPlaceholderText() : "";
    }

    @NonNull
    @Override
    public String getWarningText()
    {
        return (delegate != null) ? delegate.getWarningText() : "";
    }

    @NonNull
    @Override
    public String getNoticeText()
    {
        return (delegate != null) ? delegate.getNoticeText() : "";
    }

    @NonNull
    @Override
    public String getPositionMode()
    {
        // Falls back to the word fixed rather than an empty string, so with no delegate a mode
        // name is still present.
        return (delegate != null) ? delegate.getPositionMode() : "fixed";
    }

    @NonNull
    @Override
    public String getInterstitialVersion()
    {
        // The version fallback is a fixed identifier, not an empty string.
        return (delegate != null) ? delegate.getInterstitialVersion() : "interstitial_v1";
    }

    @NonNull
    @Override
    public String getTermsText()
    {
        return (delegate != null) ? delegate.getTermsText() : "";
    }

    @NonNull
    @Override
    public String getLogoUrl()
    {
        return (delegate != null) ? delegate.getLogoUrl() : "";
    }

    @NonNull
    @Override
    public String getThemeName()
    {
        return (delegate != null) ? delegate.getThemeName() : "";
    }

    @NonNull
    @Override
    public String getColorHex()
    {
        return (delegate != null) ? delegate.getColorHex() : "";
    }

    @NonNull
    @Override
    public String getFontName()
    {
        return (delegate != null) ? delegate.getFontName() : "";
    }

    @NonNull
    @Override
    public String getAnimationName()
    {
        return (delegate != null) ? delegate.getAnimationName() : "";
    }

    @Override
    public String getUnitId()
    {
        // Unlike most text getters, this one carries no @NonNull, yet its own fallback is still
        // the empty string, never null.
        return (delegate != null) ? delegate.getUnitId() : "";
    }

    @Override
    public String getPlacementId()
    {
        // Placement, tracking and region ids follow the same pattern: no @NonNull annotation and
        // an empty string fallback.
        return (delegate != null) ? delegate.getPlacementId() : "";
    }

    @Override
    public String getTrackingId()
    {
        return (delegate != null) ? delegate.getTrackingId() : "";
    }

    @Override
    public String getRegionCode()
    {
        return (delegate != null) ? delegate.getRegionCode() : "";
    }

    @NonNull
    @Override
    public String getLocale()
    {
        return (delegate != null) ? delegate.getLocale() : "";
    }

    @NonNull
    @Override
    public String getPromoText()
    {
        return (delegate != null) ? delegate.getPromoText() : "";
    }

    @NonNull
    @Override
    public String getBadgeText()
    {
        return (delegate != null) ? delegate.getBadgeText() : "";
    }

    @NonNull
    @Override
    public String getSubmitText()
    {
        return (delegate != null) ? delegate.getSubmitText() : "";
    }

    @NonNull
    @Override
    public String getDismissText()
    {
        return (delegate != null) ? delegate.getDismissText() : "";
    }

    @Override
    public String getSourceName()
    {
        // Also lacks @NonNull, unlike the category getter below, which is annotated.
        return (delegate != null) ? delegate.getSourceName() : "";
    }

    @NonNull
    @Override
    public String getCategory()
    {
        return (delegate != null) ? delegate.getCategory() : "";
    }

    @NonNull
    @Override
    public String getLocalizedString(String key)
    {
        // The key is forwarded as it is. With no delegate, the key is ignored and every key maps
        // to the empty string.
        return (delegate != null) ? delegate.getLocalizedString(key) : "";
    }

    @NonNull
    @Override
    public JSONObject getStyleConfig(String key)
    {
        // Style config is @NonNull and, like card config, hands out a new empty JSONObject on each
        // call when there is no delegate.
        return (delegate != null) ? delegate.getStyleConfig(key) : new JSONObject();
    }

    @NonNull
    @Override
    public String getDefaultInterstitialId()
    {
        // Falls back to a fixed id string, so with no delegate a caller looking up an interstitial
        // gets a non-empty key.
        return (delegate != null) ? delegate.getDefaultInterstitialId() : "default_interstitial";
    }

    @Override
    public boolean isAnalyticsEnabled()
    {
        // Analytics reads as disabled without a delegate.
        return (delegate != null) ? delegate.isAnalyticsEnabled() : false;
    }

    @NonNull
    @Override
    public String getHelpText()
    {
        return (delegate != null) ? delegate.getHelpText() : "";
    }

    @NonNull
    @Override
    public String getBackText()
    {
        return (delegate != null) ? delegate.getBackText() : "";
    }

    @NonNull
    @Override
    public String getNextText()
    {
        return (delegate != null) ? delegate.getNextText() : "";
    }

    @NonNull
    @Override
    public String getSkipText()
    {
        return (delegate != null) ? delegate.getSkipText() : "";
    }

    @NonNull
    @Override
    public String getDoneText()
    {
        return (delegate != null) ? delegate.getDoneText() : "";
    }

    @NonNull
    @Override
    public String getSubtitleText()
    {
        return (delegate != null) ? delegate.getSubtitleText() : "";
    }

    @NonNull
    @Override
    public String getHeaderImageUrl()
    {
        return (delegate != null) ? delegate.getHeaderImageUrl() : "";
    }

    @NonNull
    @Override
    public String getFooterImageUrl()
    {
        return (delegate != null) ? delegate.getFooterImageUrl() : "";
    }

    @NonNull
    @Override
    public String getBodyText()
    {
        return (delegate != null) ? delegate.getBodyText() : "";
    }

    @NonNull
    @Override
    public String getSupportText()
    {
        return (delegate != null) ? delegate.getSupportText() : "";
    }

    @NonNull
    @Override
    public String getCopyrightText()
    {
        return (delegate != null) ? delegate.getCopyrightText() : "";
    }

    @NonNull
    @Override
    public String getSlogan()
    {
        return (delegate != null) ? delegate.getSlogan() : "";
    }

    @Override
    public boolean isHapticEnabled()
    {
        // Haptic, night-mode and accessibility flags all fall back to false.
        return (delegate != null) ? delegate.isHapticEnabled() : false;
    }

    @Override
    public boolean isNightMode()
    {
        return (delegate != null) ? delegate.isNightMode() : false;
    }

    @NonNull
    @Override
    public String getAdLabel()
    {
        // The ad label falls back to an empty string, not a built-in word.
        return (delegate != null) ? delegate.getAdLabel() : "";
    }

    @Override
    public boolean isAccessibilityMode()
    {
        return (delegate != null) ? delegate.isAccessibilityMode() : false;
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType()
    {
        // Sync type falls back to HYBRID when there is no delegate.
        return (delegate != null) ? delegate.getSyncType() : LayoutsConfig.ChromecastSyncType.HYBRID;
    }

    @NonNull
    @Override
    public String getPrivacyText()
    {
        return (delegate != null) ? delegate.getPrivacyText() : "";
    }
    @Override
    public boolean isDismissAllowed()
    {
        // Dismissal falls back to true, as does background dismissal below, so with no delegate
        // both dismissal flags read as allowed.
        return (delegate != null) ? delegate.isDismissAllowed() : true;
    }

    @Override
    public boolean isAutoHide()
    {
        // Auto-hide falls back to false and the hide delay to 0, so with no delegate neither is
        // set.
        return (delegate != null) ? delegate.isAutoHide() : false;
    }

    @Override
    public boolean isBackgroundDismissAllowed()
    {
        return (delegate != null) ? delegate.isBackgroundDismissAllowed() : true;
    }

    @Override
    public int getHideDelay()
    {
        return (delegate != null) ? delegate.getHideDelay() : 0;
    }

    @NonNull
    @Override
    public String getPositionText()
    {
        // Position text falls back to empty, unlike the position mode getter, which falls back to
        // fixed.
        return (delegate != null) ? delegate.getPositionText() : "";
    }

    @Override
    @NonNull
    public String getHeaderTemplate()
    {
        // The fallback template holds three angle-bracketed tokens, which this class leaves
        // unreplaced.
        return (delegate != null) ? delegate.getHeaderTemplate() : "To watch on <screen_friendly_name>, install the <app_name> app from your <screen_device_type>'s app store.";
    }

    @Override
    @NonNull
    public String getButtonTemplate()
    {
        // The button template and the OK label fall back to short fixed English words rather than
        // empty strings.
        return (delegate != null) ? delegate.getButtonTemplate() : "Got it";
    }

    @Override
    @NonNull
    public String getOkButtonLabel()
    {
        return (delegate != null) ? delegate.getOkButtonLabel() : "OK";
    }

    @Override
    public boolean isSmartInstallEnabled()
    {
        // Smart install reads as enabled when there is no delegate.
        return (delegate != null) ? delegate.isSmartInstallEnabled() : true;
    }

    /**
     * With no delegate there is no gap: the card may show again on any day.
     */
    @Override
    public int getSmartInstallCardMinGap()
    {
        return (delegate != null) ? delegate.getSmartInstallCardMinGap() : 0;
    }
}
