/*
 * Shows a device-picker screen with a list of devices from DeviceManager2 and a card describing
 * the video from VideoSessionManager. onViewCreated finds both views, wires the click listener,
 * sets how many rows are visible and picks the title pair from the controller's play options.
 * onResume then refills the list and card, and the presenter's pause and stop calls refill the
 * list again. A tapped device other than the phone is first checked against its screen config, and
 * a non-empty disabled message opens a dialog instead of passing the device to the controller.
 */
package com.yourcompany.internal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.TitledImageView;

public class DeviceSelectionFragment3 extends BaseFragment<SmartPlayContract.View2>
        implements SmartPlayContract.Presenter {

    public TitledImageView titledImage;
    public DeviceListView deviceList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsLogger.logScreenCreated();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are looked up here before the title methods below write to deviceList; until
        // this runs the fields are null.
        titledImage = view.findViewById(R.id.deviceSelection_titledImage);
        deviceList = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        deviceList.setOnDeviceClickListener(deviceClickListener);

        deviceList.setShowPhoneAsOption(true);
        // Phones show 4.5 rows of devices and tablets, as judged by DeviceTypeUtils, show 2.5.
        float iconsToShow = 4.5f;
        if (DeviceTypeUtils.isTablet(getActivity())) {
            iconsToShow = 2.5f;
        }
        deviceList.setMaxNumberOfVisibleRow(iconsToShow);

        // Without a controller, or when the play options don't come from a smart notification, the
        // default disconnect and connecting texts are shown.
        SmartPlayContract.View2 controller = getController();
        if (controller != null) {
            if (controller.getPlayOptions().isFromSmartNotification) {
                showSmartPlayTitle();
            } else {
                showDefaultTitle();
            }
        } else {
            showDefaultTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads the shared device and video managers, so changes made while the
        // screen was hidden show up.
        refreshDeviceList();
        refreshCardInfo();
    }

    /**
     * implementation of the Presenter
     */

    @Override
    public void play() {
        Toast.makeText(getActivity(), "Implement on wifi status change", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pause() {
        refreshDeviceList();
    }

    @Override
    public void stop() {
        refreshDeviceList();
    }

    @Override
    public void seekTo(int milliseconds) {

    }

    public final void showDefaultTitle() {
        deviceList.setTitleText(SettingsFacade.getInstance().getDisconnectText());
        deviceList.setSubTitleText(SettingsFacade.getInstance().getConnectingText());
    }

    public final void showSmartPlayTitle() {
        deviceList.setTitleText(SettingsFacade.getInstance().getSelectDeviceText());
        deviceList.setSubTitleText(SettingsFacade.getInstance().getCastPromptText());
    }

    /**
     * The requested video wins over the current one; with both null the card keeps whatever it
     * showed before.
     */
    public final void refreshCardInfo() {
        AppVideo requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        AppVideo currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        if (requestedVideo != null) {
            titledImage.setTitle(requestedVideo.getTitle());
            titledImage.setSubTitle(requestedVideo.getSubtitle());
            titledImage.setImageUrl(requestedVideo.getImageUrl());
        } else if (currentVideo != null) {
            titledImage.setTitle(currentVideo.getTitle());
            titledImage.setSubTitle(currentVideo.getSubtitle());
            titledImage.setImageUrl(currentVideo.getImageUrl());
        }
    }

    public final void refreshDeviceList() {
        // The null check lets pause() or stop() arrive before onViewCreated without failing; the
        // list is set to whatever getSortedDevices returns.
        if (deviceList != null) deviceList.setDevices(DeviceManager2.getInstance().getSortedDevices());
    }

    public DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(Device device) {
            SmartPlayContract.View2 controller = getController();

            // The phone itself never has its screen config looked up and goes straight to the
            // controller.
            if (!Device.getPhoneDevice().equals(device)) {
                try {
                    // A null message makes isEmpty throw, which the catch below treats like any
                    // lookup failure, so the device still goes through; only a non-empty message
                    // blocks it.
                    String disabledMessage = ConfigManager.getInstance().getScreenDeviceConfig(device.deviceType.key).mLaunchDisabledErrorMessage;
                    if (!disabledMessage.isEmpty()) {
                        showLaunchDisabledDialog(device, disabledMessage);
                        return;
                    }
                } catch (Exception exception) {
                    // proceed with the device if the config lookup fails
                    exception.printStackTrace();
                }
            }

            // With no controller the click is dropped after the check.
            if (controller != null) {
                controller.showMediaItem(device);
            }
        }

        public final void showLaunchDisabledDialog(Device device, String disabledMessage) {
            // An information dialog titled with the device's friendly name; its OK button only
            // dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(device.friendlyName)
                    .setMessage(disabledMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };
}
