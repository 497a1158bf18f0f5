/*
 * A fragment card that shows a header, a television icon, a device thumbnail and a button, all
 * derived from the primary controller device and its screen config. It logs a shown metric on
 * creation. Header and button text come from SettingsFacade templates, with the device-type and
 * friendly-name placeholders mapped to the device's values. Without a primary device the templates
 * are used as they are and the thumbnail keeps its layout image. Tapping the button notifies the
 * controller listener of a state change.
 */
package com.yourcompany.internal;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;

public class ManualAppInstallCardFragment extends BaseFragment<StateContract.Listener> implements StateContract.Presenter {

    public static final String TAG = "ManualAppInstallCardFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged each time onCreate runs, with both numeric values zero.
        MetricsLogger.log(MetricsEvent.MANUAL_APP_INSTALL_CARD_SHOWN, 0L, 0L);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.vzb_fragment_manual_app_install, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view is looked up by id in the inflated layout and filled by the helper methods
        // below.
        BelsarioTextView headerTextView = view.findViewById(R.id.vzb_manualAppInstall_headerTextView);
        headerTextView.setText(getHeaderText());
        StyleableBelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_manualAppInstall_televisionView);
        televisionView.setTelevisionIcon(getTelevisionIcon());
        BelsarioImageView deviceThumbnail = (BelsarioImageView) view.findViewById(R.id.vzb_manualAppInstall_deviceThumbnail);
        bindDeviceThumbnail(deviceThumbnail);
        BelsarioButton gotItButton = (BelsarioButton) view.findViewById(R.id.vzb_manualAppInstall_button);
        gotItButton.setText(getButtonText());
        gotItButton.setOnClickListener(onInstallClickListener);
    }

    /**
     * The map pairs each placeholder with the device's type label and friendly name, and
     * replaceMapped applies it to the template.
     */
    public final String getHeaderText() {
        String text = SettingsFacade.getInstance().getHeaderTemplate();
        Device primaryDevice = getPrimaryController();
        if (primaryDevice != null) {
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("<screen_device_type>", primaryDevice.getDeviceType().getLabel());
            params.put("<screen_friendly_name>", primaryDevice.friendlyName);

            text = enricher.replaceMapped(text, params);
        }
        return text;
    }

    /**
     * Built the same way as getHeaderText, but from the button template.
     */
    public final String getButtonText() {
        String text = SettingsFacade.getInstance().getButtonTemplate();
        Device primaryDevice = getPrimaryController();
        if (primaryDevice != null) {
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("<screen_device_type>", primaryDevice.getDeviceType().getLabel());
            params.put("<screen_friendly_name>", primaryDevice.friendlyName);

            text = enricher.replaceMapped(text, params);
        }
        return text;
    }

    /**
     * The icon comes from DeviceTypeUtils for the device; without a primary device the view keeps
     * whatever the layout gave it.
     */
    public final void bindDeviceThumbnail(BelsarioImageView deviceThumbnail) {
        Device primaryDevice = getPrimaryController();
        if (primaryDevice != null) {
            deviceThumbnail.setImageResource(DeviceTypeUtils.getIconResource(primaryDevice));
        }
    }

    /**
     * An app named "Belsario", in any letter case, gets the bundled icon. Any other name, including
     * empty or null, uses the icon behind the vzb_appIcon theme attribute.
     */
    public final Drawable getTelevisionIcon() {
        String appName = getAppName();
        // The isEmpty check also covers a null name before equalsIgnoreCase is called.
        if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("Belsario")) {
            return ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
        }
        return DeviceTypeUtils.getAppIcon(getActivity(), R.attr.vzb_appIcon);
    }

    /**
     * Null-checks the controller, so a tap with no listener attached does nothing.
     */
    public final View.OnClickListener onInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StateContract.Listener stateListener = getController();
            if (stateListener != null) {
                stateListener.onStateChanged();
            }
        }
    };

    @Override
    public final String getAppName() {
        // Starts empty, so no primary device or a failed lookup yields "" and therefore the theme
        // icon.
        String appName = "";
        Device primaryDevice = getPrimaryController();
        if (primaryDevice != null) {
            try {
                // Any exception from the lookup or from reading the name is logged as a warning
                // and swallowed, leaving the empty name.
                ScreenDeviceConfig screenDeviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(primaryDevice.deviceType.key);
                appName = screenDeviceConfig.mAppName;
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }
        return appName;
    }
}
