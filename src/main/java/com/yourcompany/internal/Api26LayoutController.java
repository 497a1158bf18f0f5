/*
 * Forces every card layout to INTERSTITIAL when the device runs Android API level 26 exactly, and
 * otherwise hands each getter on to the ForwardingCastUiConfig superclass. Each of the five
 * overridden getters checks isApi26() on every call, so the choice is made at call time and never
 * stored.
 */
package com.yourcompany.internal;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

public class Api26LayoutController extends ForwardingCastUiConfig {
    public Api26LayoutController(@Nullable UiConfigAccessor accessor) {
        super(accessor);
    }

    public final boolean isApi26() {
        // Equality, not a range: API 25 and API 27 both give false and so fall through to the
        // superclass layouts.
        return Build.VERSION.SDK_INT == 26;
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getTvCardLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getTvCardLayout();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getPhoneCardLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getPhoneCardLayout();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getInterstitialLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getInterstitialLayout();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getOverlayLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getOverlayLayout();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getBannerLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getBannerLayout();
    }
}
