/*
 * Wraps a delegate settings layer and rewrites each card text it returns before a card sees it.
 * Every override first takes the raw text from super, which comes from the layers below. String
 * getters pass it through the enricher's replaceDeviceTokens with no device given. CharSequence
 * getters pass it through enrichText instead.
 */
package com.yourcompany.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Head of the settings chain: the card texts come out with their tokens filled in for this app and
 * phone (<app_name>, <remote_device_screen_type>) and, where the getter returns CharSequence,
 * icon tokens (<icon_cast>...) drawn as images.
 */
public final class ContextConfigLayer extends ForwardingCastUiConfig {

    /**
     * Built once from the constructor's context and shared by every getter.
     */
    @NonNull
    public final UiConfigTextEnricher enricher;

    /**
     * The delegate may be null, as BaseConfigLayer's own super(null) shows.
     */
    public ContextConfigLayer(@Nullable UiConfigAccessor delegate, @NonNull Context context) {
        super(delegate);
        enricher = new UiConfigTextEnricher(context);
    }

    @NonNull
    @Override
    public String getPrimaryActionText() {
        // The second argument is null here, as in every String getter of this class.
        return enricher.replaceDeviceTokens(super.getPrimaryActionText(), null);
    }

    @NonNull
    @Override
    public CharSequence getSecondaryActionText() {
        // enrichText yields a CharSequence, so only getters of that type can carry icon tokens
        // drawn as images.
        return enricher.enrichText(super.getSecondaryActionText());
    }

    @NonNull
    @Override
    public String getTitleText() {
        return enricher.replaceDeviceTokens(super.getTitleText(), null);
    }

    @NonNull
    @Override
    public String getHeaderText() {
        return enricher.replaceDeviceTokens(super.getHeaderText(), null);
    }

    @NonNull
    @Override
    public CharSequence getDescriptionText() {
        return enricher.enrichText(super.getDescriptionText());
    }

    @NonNull
    @Override
    public String getLabelText() {
        return enricher.replaceDeviceTokens(super.getLabelText(), null);
    }

    @NonNull
    @Override
    public String getHintText() {
        return enricher.replaceDeviceTokens(super.getHintText(), null);
    }

    @NonNull
    @Override
    public CharSequence getMessageText() {
        return enricher.enrichText(super.getMessageText());
    }

    @NonNull
    @Override
    public CharSequence getCaptionText() {
        return enricher.enrichText(super.getCaptionText());
    }

    @NonNull
    @Override
    public String getCastPromptText() {
        return enricher.replaceDeviceTokens(super.getCastPromptText(), null);
    }

    @NonNull
    @Override
    public String getHeaderTemplate() {
        return enricher.replaceDeviceTokens(super.getHeaderTemplate(), null);
    }
}
