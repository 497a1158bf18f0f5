/*
 * Shows the device-selection overlay opened from the cast button: a list of devices from
 * DeviceManager2 whose title, subtitle and help button switch between an empty state and a
 * populated state. The external signals pause and stop, and onResume, all rebuild the overlay
 * through refreshState, which sets the devices and then calls refreshAvailability to choose the
 * texts and the help-button visibility. Tapping a device either shows a launch-disabled dialog or
 * hands the device to the controller. The help button opens a configured URL, and metrics tracking
 * starts in onCreate and stops when that URL is opened.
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
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.b;
import tv.belsario.utils.Logger;

/**
 * This is the CastButton click overlay
 * The DeviceList displayed here is from DeviceManager2
 */
public class DeviceSelectionOverlayFragment extends OverlayFragment<SmartPlayContract.View2> implements SmartPlayContract.Presenter {
    public static final String TAG4 = "c1";
    /**
     * Both views stay null until onViewCreated runs, which is why refreshState checks
     * deviceListView before using it.
     */
    public DeviceListView deviceListView;
    /**
     * Checked in refreshAvailability: when it is a DeviceListBottomSheetView the device list is
     * sent to it instead of to deviceListView.
     */
    public b overlayLayout2;

    public DeviceSelectionOverlayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the MetricsLogger.stop() call in openHelpUrl.
        MetricsLogger.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlayLayout2 = (b) view.findViewById(R.id.vzb_overlay_layout);
        deviceListView = view.findViewById(R.id.device_list_view);

        String headerTitle = SettingsFacade.getInstance().getIconUrl();
        String headerSubTitle = SettingsFacade.getInstance().getCancelText();

        deviceListView.setTitleText(headerTitle);
        deviceListView.setSubTitleText(headerSubTitle);
        deviceListView.setOnDeviceClickListener(deviceSelectListener);
        deviceListView.setShowPhoneAsOption(false);

        // Stays -1, the same value as DeviceListAdapter.UNSET_VALUE, when there is no context;
        // otherwise the string resource must hold a number such as "3.5", or parseFloat throws
        // NumberFormatException.
        float maxVisibleRows = -1;
        if (getContext() != null) {
            String collapsedDeviceCount = getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count);
            maxVisibleRows = Float.parseFloat(collapsedDeviceCount);
        }
        deviceListView.setMaxNumberOfVisibleRow(maxVisibleRows);

        // Called only for its refreshState, so the list and its state texts are filled as soon as
        // the view exists; refreshAvailability overwrites the header title and subtitle set above
        // in both of its branches.
        pause();

        boolean shouldShowHelp = SettingsFacade.getInstance().isAutoSelectEnabled();

        Logger.v(TAG4, "View created - shouldShowHelp = " + shouldShowHelp);

        // The help button's text and listener are set only here; refreshAvailability later changes
        // only its visibility.
        if (shouldShowHelp) {
            Button helpButton = deviceListView.getHelpButton();
            if (helpButton != null) {
                helpButton.setVisibility(View.VISIBLE);

                String helpButtonText = SettingsFacade.getInstance().getConfirmText();
                helpButton.setText(helpButtonText);
                helpButton.setOnClickListener(helpClickListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG4, "External signal - onResume deviceCount = " + DeviceManager2.getInstance().getDeviceCount());
        refreshState();
    }

    @Override
    public void play() {
        Toast.makeText(getActivity(), "Handle Wifi State changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pause() {
        Logger.i(TAG4, "External signal - Allowed device list changed with deviceCount = "
                + DeviceManager2.getInstance().getDeviceCount());
        refreshState();
    }

    @Override
    public void stop() {
        Logger.i(TAG4, "External signal - Device connection status changed with deviceCount = "
                + DeviceManager2.getInstance().getDeviceCount());
        refreshState();
    }

    @Override
    public void seekTo(int time) {

    }

    @Override
    public String getScreenName() {
        return "CAST_ICON_DEVICE_SELECTION_OVERLAY_CARD";
    }

    // Internal methods
    public final void refreshState() {
        // Does nothing before onViewCreated, or if the layout has no device_list_view, so early
        // signals are harmless.
        if (deviceListView != null) {
            deviceListView.setDevices(DeviceManager2.getInstance().getSortedDevices());
            refreshAvailability();
        }

    }

    /**
     * Expects deviceListView to be non-null, which refreshState checks before calling. With zero
     * devices it shows the empty state and may make the help button visible. With devices it shows
     * the list and hides the help button unless isMiniControllerEnabled is true, in which case it
     * leaves the button as it was.
     */
    public final void refreshAvailability() {
        if (DeviceManager2.getInstance().getDeviceCount() == 0) {
            String noDevicesTitle = SettingsFacade.getInstance().getAppName();
            String noDevicesSubTitle = SettingsFacade.getInstance().getCancelText();

            Logger.v(TAG4, "No available devices - noDevicesTitle = " + noDevicesTitle + " noDevicesSubTitle = " + noDevicesSubTitle);

            deviceListView.setTitleText(noDevicesTitle);
            deviceListView.setSubTitleText(noDevicesSubTitle);

            deviceListView.showNoDevices();

            boolean shouldShowHelp = SettingsFacade.getInstance().isAutoSelectEnabled();

            Logger.v(TAG4, "shouldShowHelp = " + shouldShowHelp);

            if (shouldShowHelp) {
                Button helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            String iconUrlText = SettingsFacade.getInstance().getIconUrl();

            deviceListView.setTitleText(iconUrlText);
            // don't need sub title text
            deviceListView.setSubTitleText("");

            deviceListView.showDevices();

            boolean shouldShowHelpOnAvailableDevices = SettingsFacade.getInstance().isMiniControllerEnabled();

            Logger.v(TAG4, "shouldShowHelpOnAvailableDevices = " + shouldShowHelpOnAvailableDevices);

            if (!shouldShowHelpOnAvailableDevices) {
                Button helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.GONE);
                }
            }
        }

        // Sets the sorted list a second time, after the state texts; when the overlay layout is a
        // DeviceListBottomSheetView the list goes to it rather than to deviceListView.
        if (deviceListView != null) {
            if (overlayLayout2 instanceof DeviceListBottomSheetView) {
                DeviceListBottomSheetView bottomSheetView = (DeviceListBottomSheetView) overlayLayout2;
                bottomSheetView.setDevices(DeviceManager2.getInstance().getSortedDevices());
            } else {
                deviceListView.setDevices(DeviceManager2.getInstance().getSortedDevices());
            }
        }
    }

    public DeviceListView.OnDeviceClickListener deviceSelectListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(final Device device) {
            final SmartPlayContract.View2 c = getController();
            // a device whose launch is disabled only shows the reason
            if (!Device.getPhoneDevice().equals(device)) {
                // Any failure in the config lookup, such as a null config or a null message, is
                // printed and the tap falls through to the controller as if launch were enabled.
                try {
                    String disabledReason = ConfigManager.getInstance().getScreenDeviceConfig(device.deviceType.key).mLaunchDisabledErrorMessage;
                    if (!disabledReason.isEmpty()) {
                        showLaunchDisabledDialog(device, disabledReason);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no controller attached, the tap is ignored.
            if (c != null) {
                c.showMediaItem(device);
            }
        }

        public final void showLaunchDisabledDialog(Device device, String launchDisabledReason) {
            // The OK button has no listener, so it only dismisses the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle(device.friendlyName)
                    .setMessage(launchDisabledReason)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

        }
    };

    public View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                openHelpUrl(v.getContext());
            }
        }
    };

    public final void openHelpUrl(Context context) {

        // Runs before the URL check, so metrics stop even when no help URL is configured.
        MetricsLogger.stop();

        String helpURL = SettingsFacade.getInstance().getRetryText();

        if (!TextUtils.isEmpty(helpURL)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpURL));
                // A null context skips the launch without notice; if no activity can handle the
                // URL, ActivityNotFoundException is caught and only logged.
                if (context != null) {
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG4, "Did not find a browser to launch helpURL");
            }
        }
    }
}
