/*
 * Overlay fragment that lists devices for smart play and hands the chosen device to the
 * controller. Once its view exists, it sets titles by whether play came from a smart notification,
 * limits the visible rows from a resource, and fills the list through pause(). A click marks a
 * device as selected and either shows a launch-disabled dialog or calls showMediaItem. If the
 * fragment is destroyed with no device selected while the current entry point has a request
 * callback, playback falls back to the phone.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.b;
import tv.belsario.utils.Logger;

/**
 * Overlay fragment that shows the device list for smart play.
 */
public class SmartPlayOverlayFragment extends OverlayFragment<SmartPlayContract.View2> implements SmartPlayContract.Presenter {
    /**
     * Log tag, the simple class name.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Overlay layout holding the device list; may be a DeviceListBottomSheetView.
     */
    public b overlayLayout3;
    public DeviceListView deviceListView;
    /**
     * Set on any click, including the phone and devices whose launch is disabled. onDestroy reads
     * it to decide whether to play on the phone.
     */
    public boolean deviceSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsLogger.logOverlayCreated();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play_overlay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view with id vzb_overlay_layout must be a b or be absent; any other type throws
        // ClassCastException.
        overlayLayout3 = (b) view.findViewById(R.id.vzb_overlay_layout);
        deviceListView = (DeviceListView) view.findViewById(R.id.device_list_view);

        SmartPlayContract.View2 controller = getController();

        // Without a controller, the play options cannot be read, so the default titles are used.
        if (controller != null) {
            if (controller.getPlayOptions().isFromSmartNotification) {
                setSmartNotificationTitles();
            } else {
                setDefaultTitles();
            }
        } else {
            setDefaultTitles();
        }

        if (overlayLayout3 instanceof DeviceListBottomSheetView) {
            // Hide the help button
            ((DeviceListBottomSheetView) overlayLayout3).setHelpButtonHeight(0);
        }

        // -1 is kept only when the fragment has no context.
        float maxNumberOfVisibleRow = -1.0f;

        if (getContext() != null) {
            String defMaxNumberOfVisibleRow = getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count);
            // The resource must hold a number, for example "2.5" gives 2.5f; otherwise parseFloat
            // throws NumberFormatException.
            maxNumberOfVisibleRow = Float.parseFloat(defMaxNumberOfVisibleRow);
        }

        deviceListView.setMaxNumberOfVisibleRow(maxNumberOfVisibleRow);

        deviceListView.setShowPhoneAsOption(true);

        // The listener is a field initialized at construction, so it is already non-null here.
        deviceListView.setOnDeviceClickListener(deviceClickListener);

        // pause() is what loads the sorted devices into the list, so it is called once the views
        // are bound.
        pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Selecting any device, even one that only showed the launch-disabled dialog, skips the
        // phone fallback.
        if (!deviceSelected) {
            PlaybackSession playbackSession = UiConfigManager.getWorkflowManager().getCurrentEntryPointState();
            if (playbackSession != null && playbackSession.getRequest() != null &&
                    playbackSession.getRequest().getCallback() != null) {
                playOnPhone();
            }
        }
    }

    @Override
    public void play() {

    }

    /**
     * Refreshes the list rather than pausing playback. The bottom-sheet layout gets the devices
     * itself; otherwise deviceListView does. Before onViewCreated, deviceListView is null and
     * nothing happens.
     */
    @Override
    public void pause() {
        if (deviceListView != null) {
            if (overlayLayout3 instanceof DeviceListBottomSheetView) {
                ((DeviceListBottomSheetView) overlayLayout3).setDevices(DeviceManager2.getInstance().getSortedDevices());
            } else {
                deviceListView.setDevices(DeviceManager2.getInstance().getSortedDevices());

            }

        }

    }

    @Override
    public void stop() {

    }

    @Override
    public void onFailure2(String errorMessage) {
    }

    @Override
    public void seekTo(int playbackSeekPosition) {

    }

    @Override
    public String getScreenName() {
        return "SMART_PLAY_DEVICE_SELECTION_OVERLAY_CARD";
    }


    public final void setDefaultTitles() {
        deviceListView.setTitleText(SettingsFacade.getInstance().getDisconnectText());
        deviceListView.setSubTitleText(SettingsFacade.getInstance().getConnectingText());

    }

    public final void setSmartNotificationTitles() {
        deviceListView.setTitleText(SettingsFacade.getInstance().getSelectDeviceText());
        deviceListView.setSubTitleText(SettingsFacade.getInstance().getCastPromptText());

    }

    /**
     * Called when the overlay is closed without a device being selected.
     */
    public final void playOnPhone() {
        AppVideo appVideo = VideoSessionManager.getInstance().getRequestedVideo();

        if (appVideo != null && appVideo.getAppData() != null) {
            // The requested start position and the autoplay flag come from the same session
            // manager as the video, so they describe the same request.
            long requestedStartTime = VideoSessionManager.getInstance().getRequestedPosition();

            boolean isAutoPlay = !VideoSessionManager.getInstance().isAutoPlayDisabled();

            MetricsLogger.logPlayOnPhone(appVideo);

            DeviceConnectionManager.ConnectionState connectionState = ServiceLocator.getInstance().getState();
            // A connection state other than PHONE_CONNECTED or SCREEN_CONNECTED keeps the
            // default-constructed status.
            BelsarioStatus status = new BelsarioStatus();

            if (connectionState == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED) {
                // PHONE_CONNECTED maps to status code 4, and SCREEN_CONNECTED maps to 5 below.
                status = new BelsarioStatus(4);
            } else if (connectionState == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
                status = new BelsarioStatus(5);
            }

            Activity currentActivity = UiConfigManager.getUiStackManager().getPresentedActivity();

            BelsarioContext.getInstance().playOnPhoneWithStatus(currentActivity, appVideo.getAppData(), requestedStartTime, isAutoPlay, status);

        } else {
            // Without a requested video or its app data, nothing is played and only a debug line
            // is logged.
            Logger.d(tag, "RequestedVideo is null, nothing to play on phone.");
        }
    }

    /**
     * Invoked when the user selects a device from the list.
     */
    public DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(Device device) {

            SmartPlayContract.View2 controller = getController();
            // Set before any check, so an early return below still counts as a selection.
            deviceSelected = true;

            // The phone device skips the launch-disabled check entirely.
            if (!Device.getPhoneDevice().equals(device)) {
                try {
                    // If the type has no config, or the message is null so isEmpty throws, the
                    // exception is printed and the click falls through to showMediaItem.
                    String launchDisabledErrorMessage = ConfigManager.getInstance().getScreenDeviceConfig(device.deviceType.key).mLaunchDisabledErrorMessage;
                    // Only a non-empty message blocks the launch; the dialog is shown and
                    // showMediaItem is not called.
                    if (!launchDisabledErrorMessage.isEmpty()) {
                        showLaunchDisabledDialog(device, launchDisabledErrorMessage);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (controller != null) {
                controller.showMediaItem(device);
            }
        }

        public final void showLaunchDisabledDialog(Device device, String message) {
            // The OK button has no listener, so pressing it only dismisses the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle(device.friendlyName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };
}
