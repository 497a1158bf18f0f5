/*
 * Supplies card texts from the remote UI configuration and falls back to the wrapped accessor for
 * each value. Each getter fetches the configuration for one card type on every call, casts it with
 * as? to that card's configuration class and takes one field. A missing configuration, a
 * configuration of another class or a null field yields the fallback value. Nothing is cached, so
 * a changed remote configuration shows up on the next call.
 */
package com.yourcompany.internal

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration
import tv.belsario.api.uiConfig.cardConfig.UICardType
import tv.belsario.api.uiConfig.cardConfig.smartHelp.CastIntroductionCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.GuidedSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.MultiDeviceSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.SmartInstallCardConfiguration

/**
 * fallback is both handed to ForwardingCastUiConfig and kept here as the per-value default.
 */
internal class RemoteCardTextProvider(
    private val fallback: UiConfigAccessor
) : ForwardingCastUiConfig(fallback) {

    override fun getPrimaryActionText(): String {
        // Cast introduction card: primary action text maps to title, secondary action text to
        // subtitle and title text to ctaText.
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.CAST_INTRODUCTION)
            ?.let {
                (it as? CastIntroductionCardConfiguration)?.title
            } ?: fallback.primaryActionText
    }

    override fun getSecondaryActionText(): CharSequence {
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.CAST_INTRODUCTION)
            ?.let {
                (it as? CastIntroductionCardConfiguration)?.subtitle
            } ?: fallback.secondaryActionText
    }

    override fun getTitleText(): String {
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.CAST_INTRODUCTION)
            ?.let {
                (it as? CastIntroductionCardConfiguration)?.ctaText
            } ?: fallback.titleText
    }

    /**
     * Smart Install
     */
    override fun getHeaderText(): String {
        // Smart install card: header, description and button texts map to title, subtitle and
        // ctaText.
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.SMART_INSTALL)
            ?.let {
                (it as? SmartInstallCardConfiguration)?.title
            } ?: fallback.headerText
    }

    override fun getDescriptionText(): CharSequence {
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.SMART_INSTALL)
            ?.let {
                (it as? SmartInstallCardConfiguration)?.subtitle
            } ?: fallback.descriptionText
    }

    override fun getButtonText(): String {
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.SMART_INSTALL)
            ?.let {
                (it as? SmartInstallCardConfiguration)?.ctaText
            } ?: fallback.buttonText
    }

    /**
     * Guided Install
     */
    override fun getLabelText(): String {
        // Guided install card: label, hint and footer texts map to title, subtitle and ctaText.
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            ?.let {
                (it as? GuidedSmartInstallCardConfiguration)?.title
            } ?: fallback.labelText
    }

    override fun getHintText(): String {
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            ?.let {
                (it as? GuidedSmartInstallCardConfiguration)?.subtitle
            } ?: fallback.hintText
    }

    override fun getFooterText(): String {
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            ?.let {
                (it as? GuidedSmartInstallCardConfiguration)?.ctaText
            } ?: fallback.footerText
    }

    /**
     * Multi device selection
     */
    override fun getMessageText(): CharSequence {
        // Multi-device card: message and caption texts map to title and subtitle; both are
        // returned as CharSequence, unlike most other getters here.
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)
            ?.let {
                (it as? MultiDeviceSmartInstallCardConfiguration)?.title
            } ?: fallback.messageText
    }

    override fun getCaptionText(): CharSequence {
        return UiConfigManager.getUiConfiguration().getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)
            ?.let {
                (it as? MultiDeviceSmartInstallCardConfiguration)?.subtitle
            } ?: fallback.captionText
    }
}
