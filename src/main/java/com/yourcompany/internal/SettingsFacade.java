/*
 * Single entry point for the card UI's configuration: nearly every UiConfigAccessor method
 * forwards to delegate, the outermost object of a layered chain that createDelegate builds from
 * ConfigManager, the layouts config and the app Context. getCardConfig and getScreenConfig also
 * unwrap the delegate's JSON under the requested key, and getRemoteImageUrl and
 * getGuidedInstructions read fields from that unwrapped screen config. The cast bar flags and
 * texts bypass the chain and read ConfigManager and string resources directly through their
 * singletons. The chain is built in the constructor and replaced by reconfigure.
 */
package com.yourcompany.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import tv.belsario.R;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.JSONReadHelper;

/**
 * Singleton facade for card configuration settings.
 *
 * <p>This class provides a unified interface to access all card configuration
 * settings. It builds a delegation chain of configuration layers and forwards
 * every call to the head of that chain.
 */
public final class SettingsFacade implements UiConfigAccessor {

    /**
     * Set by the first getInstance call and reused after that. The field is public and non-final,
     * so code that assigns null here makes the next getInstance build a fresh facade and chain.
     */
    @Nullable
    public static SettingsFacade instance;

    /**
     * Head of the layered chain. Every forwarding method reads this field at call time, so a chain
     * installed by reconfigure takes effect on the next call without recreating the facade.
     */
    @NonNull
    public UiConfigAccessor delegate;

    /**
     * Gets the singleton instance.
     *
     * @return the facade instance
     */
    public static SettingsFacade getInstance() {
        // The first call runs the constructor, which reads ConfigManager, the layouts config and
        // the Context from BelsarioContext at that moment. All of them must already be available.
        if (instance == null) {
            instance = new SettingsFacade();
        }
        return instance;
    }

    @Override
    public boolean isCastEnabled() {
        // Plain getters such as this one return the outermost layer's answer unchanged; how the
        // inner layers contribute is decided inside the chain, not here.
        return this.delegate.isCastEnabled();
    }

    @Override
    public boolean isLaunchEnabled() {
        return this.delegate.isLaunchEnabled();
    }

    @Override
    public boolean isDeviceListVisible() {
        return this.delegate.isDeviceListVisible();
    }

    @Override
    public boolean isAutoSelectEnabled() {
        return this.delegate.isAutoSelectEnabled();
    }

    @Override
    public boolean isMiniControllerEnabled() {
        return this.delegate.isMiniControllerEnabled();
    }

    @Override
    public int getMaxAttempts() {
        // There is no range check here: whatever int the chain returns, zero or negative included,
        // reaches the caller as is. The same holds for the other int getters.
        return this.delegate.getMaxAttempts();
    }

    @Override
    public boolean isFullScreenEnabled() {
        return this.delegate.isFullScreenEnabled();
    }

    @Override
    public boolean isPlayOnPhoneVisible() {
        return this.delegate.isPlayOnPhoneVisible();
    }

    @Override
    public int getSessionTimeoutSeconds() {
        return this.delegate.getSessionTimeoutSeconds();
    }

    @Override
    public boolean isTutorialEnabled() {
        return this.delegate.isTutorialEnabled();
    }

    @Override
    public int getDiscoveryTimeoutSeconds() {
        return this.delegate.getDiscoveryTimeoutSeconds();
    }

    @Override
    public boolean isSkipAllowed() {
        return this.delegate.isSkipAllowed();
    }

    @Override
    public JSONObject getCardConfig(String key) {
        // The delegate's object is treated as a container: the value under key is read out of it,
        // and when the helper yields no value a new empty JSONObject is returned instead of null.
        // For example, if the chain returns {"smartInstall":{"a":1}} for key "smartInstall", the
        // caller gets {"a":1}.
        JSONObject cardConfig = this.delegate.getCardConfig(key);
        // A fresh empty object is created on each call, so a caller that fills in the default
        // changes nothing shared.
        return (JSONObject) JSONReadHelper.readJSONObject(cardConfig, key).getValueOrDefault(new JSONObject());
    }

    @Override
    public JSONObject getScreenConfig(String path) {
        // This uses the same unwrapping as getCardConfig, with path as the key; getRemoteImageUrl
        // and getGuidedInstructions rely on receiving the inner screen object, not the container.
        JSONObject screenConfig = this.delegate.getScreenConfig(path);
        return (JSONObject) JSONReadHelper.readJSONObject(screenConfig, path).getValueOrDefault(new JSONObject());
    }

    @Override
    public boolean isRetryAllowed() {
        return this.delegate.isRetryAllowed();
    }

    @Override
    public boolean isDebugMode() {
        return this.delegate.isDebugMode();
    }

    @Override
    public int getCardCount() {
        // Forwarded unchanged; like getColumnCount further down, it is not checked or bounded in
        // the facade.
        return this.delegate.getCardCount();
    }

    @Override
    public boolean isPhoneMode() {
        return this.delegate.isPhoneMode();
    }

    @Override
    public boolean isTvOnly() {
        return this.delegate.isTvOnly();
    }

    @Override
    public boolean isCustomTheme() {
        return this.delegate.isCustomTheme();
    }

    @Override
    public boolean isLoggingEnabled() {
        return this.delegate.isLoggingEnabled();
    }

    @Override
    public boolean isOverlayVisible() {
        return this.delegate.isOverlayVisible();
    }

    @Override
    public boolean isCloseButtonVisible() {
        return this.delegate.isCloseButtonVisible();
    }

    @Override
    public boolean isCountdownVisible() {
        return this.delegate.isCountdownVisible();
    }

    @Override
    public boolean isReconnectEnabled() {
        return this.delegate.isReconnectEnabled();
    }

    @Override
    public boolean isSwipeEnabled() {
        return this.delegate.isSwipeEnabled();
    }

    @Override
    public boolean isAnimated() {
        return this.delegate.isAnimated();
    }

    @Override
    public int getColumnCount() {
        return this.delegate.getColumnCount();
    }

    @Override
    public boolean isCompactMode() {
        return this.delegate.isCompactMode();
    }

    @Override
    public boolean isTitleVisible() {
        return this.delegate.isTitleVisible();
    }

    @Override
    public boolean isSubtitleVisible() {
        return this.delegate.isSubtitleVisible();
    }

    @Override
    public boolean isBannerVisible() {
        return this.delegate.isBannerVisible();
    }

    @Override
    public boolean isVibrationEnabled() {
        return this.delegate.isVibrationEnabled();
    }

    @Override
    public boolean isSoundEnabled() {
        return this.delegate.isSoundEnabled();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getOverlayLayout() {
        // Layout getters return the LayoutsConfig.CardLayout objects as the chain hands them over;
        // the @NonNull contract rests on the layers, because the facade adds no null check.
        return this.delegate.getOverlayLayout();
    }

    @Override
    @NonNull
    public String getTapToTvText() {
        // String getters like this one add nothing to the chain's value; the facade supplies no
        // fallback text of its own.
        return this.delegate.getTapToTvText();
    }

    @Override
    @NonNull
    public String getSearchingText() {
        return this.delegate.getSearchingText();
    }

    @Override
    @NonNull
    public String getPlayOnPhoneText() {
        return this.delegate.getPlayOnPhoneText();
    }

    @Override
    @NonNull
    public String getFindingDeviceText() {
        return this.delegate.getFindingDeviceText();
    }

    @Override
    @NonNull
    public String getFindingCastableText() {
        return this.delegate.getFindingCastableText();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getTvCardLayout() {
        return this.delegate.getTvCardLayout();
    }

    @Override
    @NonNull
    public String getPrimaryActionText() {
        return this.delegate.getPrimaryActionText();
    }

    @Override
    @NonNull
    public CharSequence getSecondaryActionText() {
        // Returned as CharSequence rather than String, so the value may carry styling spans;
        // callers that need a plain String must call toString, which drops them.
        return this.delegate.getSecondaryActionText();
    }

    @Override
    @NonNull
    public String getTitleText() {
        return this.delegate.getTitleText();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getPhoneCardLayout() {
        return this.delegate.getPhoneCardLayout();
    }

    @Override
    @NonNull
    public String getHeaderText() {
        return this.delegate.getHeaderText();
    }

    @Override
    @NonNull
    public CharSequence getDescriptionText() {
        // This is also a CharSequence, like getSecondaryActionText, getMessageText and
        // getCaptionText.
        return this.delegate.getDescriptionText();
    }

    @Override
    @NonNull
    public String getButtonText() {
        return this.delegate.getButtonText();
    }

    @Override
    @NonNull
    public String getLabelText() {
        return this.delegate.getLabelText();
    }

    @Override
    @NonNull
    public String getHintText() {
        return this.delegate.getHintText();
    }

    @Override
    @NonNull
    public String getFooterText() {
        return this.delegate.getFooterText();
    }

    @Override
    @NonNull
    public CharSequence getMessageText() {
        return this.delegate.getMessageText();
    }

    @Override
    @NonNull
    public CharSequence getCaptionText() {
        return this.delegate.getCaptionText();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getInterstitialLayout() {
        return this.delegate.getInterstitialLayout();
    }

    @Override
    @NonNull
    public String getLinkText() {
        return this.delegate.getLinkText();
    }

    @Override
    @NonNull
    public String getIconUrl() {
        return this.delegate.getIconUrl();
    }

    @Override
    @NonNull
    public String getAppName() {
        return this.delegate.getAppName();
    }

    @Override
    @NonNull
    public String getCancelText() {
        return this.delegate.getCancelText();
    }

    @Override
    @NonNull
    public String getConfirmText() {
        return this.delegate.getConfirmText();
    }

    @Override
    @NonNull
    public String getRetryText() {
        return this.delegate.getRetryText();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getBannerLayout() {
        return this.delegate.getBannerLayout();
    }

    @Override
    @NonNull
    public String getDisconnectText() {
        return this.delegate.getDisconnectText();
    }

    @Override
    @NonNull
    public String getConnectingText() {
        return this.delegate.getConnectingText();
    }

    @Override
    @NonNull
    public String getSelectDeviceText() {
        return this.delegate.getSelectDeviceText();
    }

    @Override
    @NonNull
    public String getCastPromptText() {
        return this.delegate.getCastPromptText();
    }

    @Override
    @NonNull
    public String getErrorText() {
        return this.delegate.getErrorText();
    }

    @Override
    @NonNull
    public String getStatusText() {
        return this.delegate.getStatusText();
    }

    @Override
    @NonNull
    public String getFailureText() {
        return this.delegate.getFailureText();
    }

    @Override
    @NonNull
    public String getSuccessText() {
        return this.delegate.getSuccessText();
    }

    @Override
    @NonNull
    public String getRetryPromptText() {
        return this.delegate.getRetryPromptText();
    }

    @Override
    @NonNull
    public String getLaunchText() {
        return this.delegate.getLaunchText();
    }

    @Override
    @NonNull
    public String getInstructionText() {
        return this.delegate.getInstructionText();
    }

    @Override
    @NonNull
    public String getPlaceholderText() {
        return this.delegate.getPlaceholderText();
    }

    @Override
    @NonNull
    public String getWarningText() {
        return this.delegate.getWarningText();
    }

    @Override
    @NonNull
    public String getNoticeText() {
        return this.delegate.getNoticeText();
    }

    @Override
    @NonNull
    public String getPositionMode() {
        return this.delegate.getPositionMode();
    }

    @Override
    @NonNull
    public String getInterstitialVersion() {
        // Returned as text; the facade does not parse or compare versions.
        return this.delegate.getInterstitialVersion();
    }

    @Override
    @NonNull
    public String getTermsText() {
        return this.delegate.getTermsText();
    }

    @Override
    @NonNull
    public String getLogoUrl() {
        return this.delegate.getLogoUrl();
    }

    @Override
    @NonNull
    public String getThemeName() {
        return this.delegate.getThemeName();
    }

    @Override
    @NonNull
    public String getColorHex() {
        return this.delegate.getColorHex();
    }

    @Override
    @NonNull
    public String getFontName() {
        return this.delegate.getFontName();
    }

    @Override
    @NonNull
    public String getAnimationName() {
        return this.delegate.getAnimationName();
    }

    @Override
    public String getUnitId() {
        // Unlike the surrounding text getters, this getter and the next three carry no @NonNull,
        // so null is a possible answer and callers must handle it.
        return this.delegate.getUnitId();
    }

    @Override
    public String getPlacementId() {
        return this.delegate.getPlacementId();
    }

    @Override
    public String getTrackingId() {
        return this.delegate.getTrackingId();
    }

    @Override
    public String getRegionCode() {
        return this.delegate.getRegionCode();
    }

    @Override
    @NonNull
    public String getLocale() {
        return this.delegate.getLocale();
    }

    @Override
    @NonNull
    public String getPromoText() {
        return this.delegate.getPromoText();
    }

    @Override
    @NonNull
    public String getBadgeText() {
        return this.delegate.getBadgeText();
    }

    @Override
    @NonNull
    public String getSubmitText() {
        return this.delegate.getSubmitText();
    }

    @Override
    @NonNull
    public String getDismissText() {
        return this.delegate.getDismissText();
    }

    @Override
    @NonNull
    public String getSourceName() {
        return this.delegate.getSourceName();
    }

    @Override
    @NonNull
    public String getCategory() {
        return this.delegate.getCategory();
    }

    @Override
    @NonNull
    public String getLocalizedString(String key) {
        // The key is passed through untouched; the lookup, and any answer for an unknown key, are
        // up to the chain.
        return this.delegate.getLocalizedString(key);
    }

    @Override
    @NonNull
    public JSONObject getStyleConfig(String elementId) {
        // Unlike getCardConfig and getScreenConfig, this returns the chain's object as is, without
        // reading a nested value under elementId.
        return this.delegate.getStyleConfig(elementId);
    }

    @Override
    @NonNull
    public String getDefaultInterstitialId() {
        return this.delegate.getDefaultInterstitialId();
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return this.delegate.isAnalyticsEnabled();
    }

    @Override
    @NonNull
    public String getHelpText() {
        return this.delegate.getHelpText();
    }

    @Override
    @NonNull
    public String getBackText() {
        return this.delegate.getBackText();
    }

    @Override
    @NonNull
    public String getNextText() {
        return this.delegate.getNextText();
    }

    @Override
    @NonNull
    public String getSkipText() {
        return this.delegate.getSkipText();
    }

    @Override
    @NonNull
    public String getDoneText() {
        return this.delegate.getDoneText();
    }

    @Override
    @NonNull
    public String getPrivacyText() {
        return this.delegate.getPrivacyText();
    }

    @Override
    @NonNull
    public String getHeaderImageUrl() {
        return this.delegate.getHeaderImageUrl();
    }

    @Override
    @NonNull
    public String getBodyText() {
        return this.delegate.getBodyText();
    }

    @Override
    @NonNull
    public String getFooterImageUrl() {
        return this.delegate.getFooterImageUrl();
    }

    @Override
    @NonNull
    public String getSupportText() {
        return this.delegate.getSupportText();
    }

    @Override
    @NonNull
    public String getCopyrightText() {
        return this.delegate.getCopyrightText();
    }

    @Override
    @NonNull
    public String getSlogan() {
        return this.delegate.getSlogan();
    }

    @Override
    public boolean isHapticEnabled() {
        return this.delegate.isHapticEnabled();
    }

    @Override
    public boolean isNightMode() {
        return this.delegate.isNightMode();
    }

    @Override
    @NonNull
    public String getAdLabel() {
        return this.delegate.getAdLabel();
    }

    @Override
    public boolean isAccessibilityMode() {
        return this.delegate.isAccessibilityMode();
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType() {
        // The sync type is the LayoutsConfig enum value the chain returns; no default is
        // substituted here.
        return this.delegate.getSyncType();
    }

    @Override
    public boolean isDismissAllowed() {
        return this.delegate.isDismissAllowed();
    }

    @Override
    public boolean isAutoHide() {
        return this.delegate.isAutoHide();
    }

    @Override
    public boolean isBackgroundDismissAllowed() {
        return this.delegate.isBackgroundDismissAllowed();
    }

    @Override
    public int getHideDelay() {
        // Forwarded unchanged; the facade does not check the delay's sign or size.
        return this.delegate.getHideDelay();
    }

    @Override
    @NonNull
    public String getPositionText() {
        return this.delegate.getPositionText();
    }

    @Override
    @NonNull
    public String getSubtitleText() {
        return this.delegate.getSubtitleText();
    }

    // ------------------------------------------------------------------------
    // Cast bar: which connection states show it (the config's "uiConfig.castBar" flags, else
    // every state but "no device") and its texts, with the tokens UiConfigTextEnricher replaces.
    // ------------------------------------------------------------------------

    public boolean isCastBarEnabledForNoDevice() {
        // Defaults to false: with no "uiConfig.castBar.noDeviceEnabled" flag the bar stays hidden
        // when there is no device, while the other states below default to shown.
        return isCastBarEnabledFor("noDevice", false);
    }

    public boolean isCastBarEnabledForNotConnected() {
        return isCastBarEnabledFor("notConnected", true);
    }

    public boolean isCastBarEnabledForConnecting() {
        return isCastBarEnabledFor("connecting", true);
    }

    public boolean isCastBarEnabledForConnected() {
        return isCastBarEnabledFor("connected", true);
    }

    public boolean isCastBarEnabledForPlaying() {
        return isCastBarEnabledFor("playing", true);
    }

    /** Chromecast devices are left out of the device the cast bar offers. */
    public boolean isChromecastHiddenOnCastBar() {
        // Read straight from ConfigManager's singleton, like isCastBarEnabledFor, so the
        // configManager passed to reconfigure does not affect it; the default is false.
        return ConfigManager.getInstance().getFeatureBooleanConfig("uiConfig.castBar.hideChromecast", false);
    }

    public final boolean isCastBarEnabledFor(String state, boolean defaultValue) {
        // The key is built from the state name, so "playing" gives
        // "uiConfig.castBar.playingEnabled"; defaultValue is passed to ConfigManager as the
        // fallback for that key.
        return ConfigManager.getInstance().getFeatureBooleanConfig("uiConfig.castBar." + state + "Enabled", defaultValue);
    }

    @NonNull
    public String getCardCastBarNotConnectedSingleDeviceTitle() {
        // These texts come from string resources, not the delegate chain, so no layer can change
        // them; this class does not pick between the single-device and multiple-device variants.
        return getText(R.string.vzb_cast_bar_not_connected_single_device_title);
    }

    @NonNull
    public String getCardCastBarNotConnectedSingleDeviceSubTitle() {
        return getText(R.string.vzb_cast_bar_not_connected_single_device_subtitle);
    }

    @NonNull
    public String getCardCastBarNotConnectedMultipleDeviceTitle() {
        return getText(R.string.vzb_cast_bar_not_connected_multiple_device_title);
    }

    @NonNull
    public String getCardCastBarNotConnectedMultipleDeviceSubTitle() {
        return getText(R.string.vzb_cast_bar_not_connected_multiple_device_subtitle);
    }

    @NonNull
    public String getCardCastBarConnectingTitle() {
        return getText(R.string.vzb_cast_bar_connecting_title);
    }

    @NonNull
    public String getCardCastBarConnectingSubTitle() {
        return getText(R.string.vzb_cast_bar_connecting_subtitle);
    }

    @NonNull
    public String getCardCastBarConnectedTitle() {
        return getText(R.string.vzb_cast_bar_connected_title);
    }

    @NonNull
    public String getCardCastBarConnectedSubTitle() {
        return getText(R.string.vzb_cast_bar_connected_subtitle);
    }

    @NonNull
    public final String getText(int resId) {
        // Resolved against the app Context from BelsarioContext on each call, not the Context
        // given to reconfigure. A resId missing from the resources makes getString throw
        // Resources.NotFoundException.
        return BelsarioContext.getInstance().getAppContext().getString(resId);
    }

    @Override
    @NonNull
    public String getHeaderTemplate() {
        // Template texts are forwarded unchanged; the facade does not fill in any tokens.
        return this.delegate.getHeaderTemplate();
    }

    @Override
    @NonNull
    public String getButtonTemplate() {
        return this.delegate.getButtonTemplate();
    }

    @Override
    @NonNull
    public String getOkButtonLabel() {
        return this.delegate.getOkButtonLabel();
    }

    @Override
    public boolean isSmartInstallEnabled() {
        return this.delegate.isSmartInstallEnabled();
    }

    @Override
    public int getSmartInstallCardMinGap() {
        // Forwarded unchanged; the facade neither checks the gap nor relates it to
        // isSmartInstallEnabled.
        return this.delegate.getSmartInstallCardMinGap();
    }

    /**
     * The guided install's remote picture for a device type: "remoteImageUrl" in its screen
     * config, "" when unset.
     */
    @NonNull
    public String getRemoteImageUrl(String screenTypeKey) {
        // Goes through this class's getScreenConfig, so the field is read from the inner screen
        // object and an unknown screenTypeKey just yields the empty default. A non-string value
        // such as a number comes back converted to text by optString.
        return getScreenConfig(screenTypeKey).optString("remoteImageUrl", "");
    }

    /**
     * The guided install's numbered steps for a device type ({"1": "...", "2": "..."}), empty
     * when its screen config has none.
     */
    @NonNull
    public JSONObject getGuidedInstructions(String screenTypeKey) {
        // optJSONObject returns null both when "instructions" is missing and when it holds a
        // non-object value such as a string; either case ends in a new empty object.
        JSONObject instructions = getScreenConfig(screenTypeKey).optJSONObject("instructions");
        return instructions != null ? instructions : new JSONObject();
    }

    /**
     * Creates the facade with the default configuration sources.
     */
    public SettingsFacade() {
        // The constructor is public, so callers and tests can build separate facades, each with
        // its own chain, independent of the instance field.
        ConfigManager configManager = ConfigManager.getInstance();
        LayoutsConfig layoutsConfig = UiConfigManager.getLayoutsConfig();
        Context context = BelsarioContext.getInstance().getAppContext();

        this.delegate = createDelegate(configManager, layoutsConfig, context);
    }

    /**
     * Reconfigures the delegate chain for testing.
     *
     * @param configManager the configuration manager
     */
    @VisibleForTesting
    public void reconfigure(
            @NonNull ConfigManager configManager,
            @NonNull LayoutsConfig layoutsConfig,
            @NonNull Context context
    ) {
        // Only delegate is replaced: the cast bar flags and getText still read the ConfigManager
        // and Context singletons, so a test must set those up separately.
        this.delegate = createDelegate(configManager, layoutsConfig, context);
    }

    /**
     * Creates the delegation chain.
     *
     * @param configManager the configuration manager
     * @return the head of the delegation chain
     */
    @NonNull
    public final UiConfigAccessor createDelegate(
            @NonNull ConfigManager configManager,
            @NonNull LayoutsConfig layoutsConfig,
            @NonNull Context context
    ) {
        // Each layer wraps the previous one; the innermost has no delegate
        UiConfigAccessor delegate = new BaseConfigLayer();

        // The first layer wrapped sits deepest, so moving one of these lines changes where in the
        // call path its layer is reached.
        delegate = new LayoutsConfigWrapper2(delegate, layoutsConfig);

        delegate = new LegacyCloudUiConfigSource(delegate, configManager);

        delegate = new LegacyCloudUiConfigSource(delegate, configManager);

        // Api26LayoutController and RemoteCardTextProvider take only the inner layer and no source
        // of their own.
        delegate = new Api26LayoutController(delegate);

        delegate = new RemoteCardTextProvider(delegate);

        // The returned ContextConfigLayer is the object the facade calls first. createDelegate
        // does not assign delegate itself; the constructor and reconfigure do.
        return new ContextConfigLayer(delegate, context);
    }


}
