/*
 * Shows the devices from DeviceManager2 in a DeviceListView, sends a tapped device to the
 * controller, and can show a help button that opens a URL taken from settings. The list is filled
 * in onResume and again when the contract callbacks pause or stop arrive. Each time this goes
 * through refreshDevices, which then switches the view between its device and empty states.
 * Titles, subtitles and button texts are read from SettingsFacade on every call. Both listeners
 * are instance fields created with the fragment and attached to views in onViewCreated.
 */
package com.yourcompany.internal;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;

public class DeviceSelectionFragment extends BaseFragment<SmartPlayContract.View2> implements SmartPlayContract.Presenter {

    public static final String TAG3 = "b1";

    /**
     * Set in onViewCreated and null before it; refreshDevices checks for null, but
     * updateEmptyState does not.
     */
    public DeviceListView deviceListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per fragment instance, so coming back through onResume does not log it again.
        MetricsLogger.logDeviceSelectionShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle icicle) {
        super.onViewCreated(view, icicle);

        // Get and setup the deviceList
        deviceListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);

        String mHeaderText = SettingsFacade.getInstance().getIconUrl();
        // The text returned by getIconUrl is the list title here, and again in updateEmptyState
        // whenever devices are present.
        deviceListView.setTitleText(mHeaderText);
        // deviceClickListener is a field initialized at construction, so it is already non-null
        // here.
        deviceListView.setOnDeviceClickListener(deviceClickListener);
        deviceListView.setShowPhoneAsOption(false);

        // The button's text and click listener are set only here; updateEmptyState later changes
        // only its visibility, so a button it hides keeps them when shown again.
        boolean shouldShowHelp = SettingsFacade.getInstance().isAutoSelectEnabled();
        Logger.v(TAG3, "View created - shouldShowHelp = " + shouldShowHelp);
        if (shouldShowHelp) {
            Button helpButton = deviceListView.getHelpButton();
            if (helpButton != null) {
                helpButton.setVisibility(View.VISIBLE);
                helpButton.setText(SettingsFacade.getInstance().getConfirmText());
                helpButton.setOnClickListener(helpClickListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG3, "External signal - onResume deviceCount = " + DeviceManager2.getInstance().getSortedDeviceCount());
        // Reloads on every resume, so the list matches DeviceManager2 even if no signal arrived
        // while the fragment was paused.
        refreshDevices();
    }

    @Override
    public void play() {
        // Only shows a toast; unlike pause and stop, it does not refresh the list.
        Toast.makeText(getActivity(), "Handle Wifi State changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pause() {
        Logger.i(TAG3, "External signal - Allowed device list changed with deviceCount = " + DeviceManager2.getInstance().getSortedDeviceCount());
        // pause and stop both serve as change signals here: each logs the current count and
        // reloads the list.
        refreshDevices();
    }

    @Override
    public void stop() {
        Logger.i(TAG3, "External signal - Device connection status changed with deviceCount = " + DeviceManager2.getInstance().getSortedDeviceCount());
        refreshDevices();
    }

    @Override
    public void seekTo(int sel) {
    }

    public final void refreshDevices() {
        // Signals that arrive before onViewCreated are dropped here, because updateEmptyState
        // would dereference the null view.
        if (deviceListView != null) {
            deviceListView.setDevices(DeviceManager2.getInstance().getSortedDevices());
            // Runs after setDevices, so the empty or list state matches the devices just set.
            updateEmptyState();
        }
    }

    /**
     * Expects deviceListView to be set, so call it only through refreshDevices or after
     * onViewCreated.
     */
    public final void updateEmptyState() {
        // Handle empty state
        if (DeviceManager2.getInstance().getSortedDeviceCount() == 0) {
            String noDevicesTitle = SettingsFacade.getInstance().getAppName();
            String noDevicesSubTitle = SettingsFacade.getInstance().getCancelText();
            Logger.v(TAG3, "No available devices - noDevicesTitle = " + noDevicesTitle + " noDevicesSubTitle = " + noDevicesSubTitle);
            // With no devices, the title and subtitle come from getAppName and getCancelText
            // instead of the header text.
            deviceListView.setTitleText(noDevicesTitle);
            deviceListView.setSubTitleText(noDevicesSubTitle);
            deviceListView.showNoDevices();

            // This branch only makes the help button visible and never hides it; only the device
            // branch below can hide it.
            boolean shouldShowHelp = SettingsFacade.getInstance().isAutoSelectEnabled();
            Logger.v(TAG3, "shouldShowHelp = " + shouldShowHelp);
            if (shouldShowHelp) {
                Button helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            String mHeaderText = SettingsFacade.getInstance().getIconUrl();
            deviceListView.setTitleText(mHeaderText);
            // Clears any subtitle left over from an earlier empty state.
            deviceListView.setSubTitleText("");
            deviceListView.showDevices();

            boolean shouldShowHelpOnAvailableDevices = SettingsFacade.getInstance().isMiniControllerEnabled();
            Logger.v(TAG3, "shouldShowHelpOnAvailableDevices = " + shouldShowHelpOnAvailableDevices);
            // Hides help only when isMiniControllerEnabled is false; when it is true, the
            // visibility stays as it was rather than being forced visible.
            if (!shouldShowHelpOnAvailableDevices) {
                Button helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void openHelpLink(Context context) {
        // Logged on every tap, even when the URL is empty and nothing opens.
        MetricsLogger.logHelpSelected();

        // The string from getRetryText is parsed as the URL; a null or empty value means the tap
        // does nothing more.
        String helpUrl = SettingsFacade.getInstance().getRetryText();
        if (!TextUtils.isEmpty(helpUrl)) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                // A null context means no activity is started and no error is raised.
                if (context != null) {
                    context.startActivity(browserIntent);
                }
            } catch (ActivityNotFoundException ex) {
                // startActivity throws this when no app handles ACTION_VIEW for the URI; it is
                // logged and swallowed.
                Logger.e(TAG3, "Did not find a browser to launch helpURL");
            }
        }
    }

    public DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {

        @Override
        public void onDeviceClick(Device device) {

            // Fetched up front; if it is null, a tap on an allowed device has no effect.
            SmartPlayContract.View2 view = getController();

            // The phone device skips the per-device-type config check and goes straight to the
            // controller.
            if (!Device.getPhoneDevice().equals(device)) {
                try {
                    // If the lookup throws, including on a null config or null message, the
                    // exception is printed and the tap falls through to showMediaItem as if launch
                    // were allowed.
                    String mLaunchDisabledErrorMessage = ConfigManager.getInstance()
                            .getScreenDeviceConfig(device.deviceType.key).mLaunchDisabledErrorMessage;

                    // A non-empty message blocks the launch: the dialog is shown and showMediaItem
                    // is skipped.
                    if (!mLaunchDisabledErrorMessage.isEmpty()) {
                        showLaunchDisabledDialog(device, mLaunchDisabledErrorMessage);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (view != null) {
                view.showMediaItem(device);
            }
        }

        public final void showLaunchDisabledDialog(Device device, String mLaunchDisabledErrorMessage) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // The dialog's title is the device's deviceId, and the OK button has no listener, so
            // it only dismisses the dialog.
            builder.setTitle(device.deviceId)
                    .setMessage(mLaunchDisabledErrorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

        }
    };

    public View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null view is ignored; otherwise its context is used to start the browser activity.
            if (v != null) {
                openHelpLink(v.getContext());
            }
        }
    };
}
