/*
 * Supplies UI configuration values from an app-provided LayoutsConfig by overriding accessors of a
 * ForwardingCastUiConfig, whose constructor receives the delegate, which may be null. Each
 * override reads layoutsConfig at call time rather than caching, so it reflects that object's
 * current state; accessors not overridden here are left to the superclass.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * Implementation of {@link ForwardingCastUiConfig} that allows the {@link LayoutsConfig} returned
 * by the app to be passed to the internals and make sure it accurately
 * applies those values.
 */

public final class LayoutsConfigWrapper2 extends ForwardingCastUiConfig {
    @NonNull
    public final LayoutsConfig layoutsConfig;

    /**
     * layoutsConfig must be non-null because every override dereferences it; only the delegate may
     * be null.
     */
    public LayoutsConfigWrapper2(@Nullable UiConfigAccessor delegate, @NonNull LayoutsConfig layoutsConfig) {
        super(delegate);
        this.layoutsConfig = layoutsConfig;
    }

    @Override
    public int getCardCount() {
        // The count is the smart play card frequency exactly as the app configures it, with no
        // bounds check here.
        return layoutsConfig.getSmartPlayCardFrequency();
    }

    @Override
    public boolean isPhoneMode() {
        return layoutsConfig.isSmartPlayPersistedAcrossSessions();
    }

    @Override
    public boolean isTvOnly() {
        return layoutsConfig.isSmartPlayRepeatedUntilDeviceSelected();
    }

    @Override
    public boolean isCustomTheme() {
        return layoutsConfig.isSmartPlayInvokingPlayOnLocalDevice();
    }

    @Override
    public boolean isLoggingEnabled() {
        return layoutsConfig.isDeviceSelectionCardOnDeepLinkEnabled();
    }

    @Override
    public boolean isOverlayVisible() {
        return layoutsConfig.isPlayOnPhoneOnDisconnectEnabled();
    }

    @Override
    public boolean isReconnectEnabled() {
        return layoutsConfig.isSwitchVideoCardEnabled();
    }

    @Override
    public boolean isSwipeEnabled() {
        return layoutsConfig.isDeviceSelectionCardOnSmartNotificationEnabled();
    }

    @Override
    public boolean isAnimated() {
        return layoutsConfig.isFirstTimeUserHelpEnabled();
    }

    @Override
    public boolean isAccessibilityMode() {
        return layoutsConfig.isSyncReconnectEnabled();
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getSyncType() {
        // The non-null return depends on LayoutsConfig itself never returning a null sync type.
        return layoutsConfig.getChromecastSyncType();
    }
}
