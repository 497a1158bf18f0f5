package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;

/**
 * Innermost layer of the settings chain (SettingsFacade): it has no delegate and answers the
 * card texts that no other layer sets with the SDK's own string resources (which a host app can
 * override or translate). Tokens such as <app_name> and <screen_device_type> are filled in by the
 * layers and cards above. Every other setting keeps ForwardingCastUiConfig's default.
 */
public class BaseConfigLayer extends ForwardingCastUiConfig {

    public BaseConfigLayer() {
        super(null);
    }

    /**
     * Launching the app on the chosen TV is on unless a layer above turns it off.
     */
    @Override
    public boolean isLaunchEnabled() {
        return true;
    }

    @NonNull
    public final String text(@StringRes int resId) {
        return BelsarioContext.getInstance().getAppContext().getString(resId);
    }

    // Device selection cards: header, empty list, help button, smart-play title while connected.

    @NonNull
    @Override
    public String getIconUrl() {
        return text(R.string.vzb_device_selection_title);
    }

    @NonNull
    @Override
    public String getCancelText() {
        return text(R.string.vzb_device_selection_subtitle);
    }

    @NonNull
    @Override
    public String getAppName() {
        return text(R.string.vzb_device_selection_no_devices);
    }

    @NonNull
    @Override
    public String getConfirmText() {
        return text(R.string.vzb_device_selection_help);
    }

    @NonNull
    @Override
    public String getDisconnectText() {
        return text(R.string.vzb_device_selection_title);
    }

    @NonNull
    @Override
    public String getConnectingText() {
        return text(R.string.vzb_device_selection_subtitle);
    }

    // App install cards (both variants): one text per install step.

    @NonNull
    @Override
    public String getTermsText() {
        return text(R.string.vzb_install_prompt_header);
    }

    @NonNull
    @Override
    public String getLogoUrl() {
        return text(R.string.vzb_install_prompt_footer);
    }

    @NonNull
    @Override
    public String getThemeName() {
        return text(R.string.vzb_install_app_install);
    }

    @NonNull
    @Override
    public String getColorHex() {
        return text(R.string.vzb_install_launching_header);
    }

    @NonNull
    @Override
    public String getFontName() {
        return text(R.string.vzb_install_confirming_header);
    }

    @NonNull
    @Override
    public String getAnimationName() {
        return text(R.string.vzb_install_confirming_header);
    }

    @Override
    public String getUnitId() {
        return text(R.string.vzb_install_waiting_header);
    }

    @Override
    public String getPlacementId() {
        return text(R.string.vzb_install_app_waiting_footer);
    }

    @Override
    public String getTrackingId() {
        return text(R.string.vzb_retry);
    }

    @Override
    public String getRegionCode() {
        return text(R.string.vzb_install_success_header);
    }

    @NonNull
    @Override
    public String getPromoText() {
        return text(R.string.vzb_install_error);
    }

    @NonNull
    @Override
    public String getErrorText() {
        return text(R.string.vzb_install_error);
    }
}
