/*
 * Shows the collapsed player card: the title, subtitle and image of the current video, the cast
 * device status, an extend button and a disconnect button. onViewCreated builds the views, and
 * refreshDevice, refreshState and refreshNowPlaying fill them from ServiceLocator and
 * VideoSessionManager. onResume runs all three refreshes, startSync runs the first two, and
 * stopSync runs the last. Both buttons only forward to the controller, extend to showConnected and
 * disconnect to showProgress, and they do nothing when no controller is attached.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceStatusView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;

public class UnextendedPlayerCardFragment extends BaseFragment<SyncLaunchContract.View2> implements SyncLaunchContract.Presenter {
    /**
     * The view that shows the title of the video being played.
     */
    public TitledImageView titledImage;

    /**
     * The button to show the extended player screen.
     */
    public BelsarioImageButton extendButton;
    /**
     * Remembers a hideExtendButton call made before the view exists, so onViewCreated creates the
     * button already hidden.
     */
    public boolean extendVisible = true;

    /**
     * The cast device status view.
     */
    public DeviceStatusView deviceStatusView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_unextended_player_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create the extend button
        extendButton = new BelsarioImageButton(getActivity(), null, R.attr.vzb_playerExtendButtonStyle);
        extendButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_extend));
        extendButton.setOnClickListener(extendClickListener);
        extendButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_player_controls_button));
        // Applies any earlier hideExtendButton call.
        extendButton.setVisibility(extendVisible ? View.VISIBLE : View.GONE);

        // Set up the titled image view
        titledImage = view.findViewById(R.id.unextendedPlayer_titledImage);
        // The button is created in code and attached to the titled image view rather than inflated
        // from the layout.
        titledImage.addActionButton(extendButton);

        // Set up the cast device status view.
        deviceStatusView = view.findViewById(R.id.unextendedPlayer_device_status);
        deviceStatusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
        deviceStatusView.setDisconnectionButtonEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDevice();
        refreshState();
        refreshNowPlaying();
    }

    // SyncLaunchContract.Presenter implementation
    @Override
    public void startSync() {
        // Only the device and its state are refreshed here; now-playing details update on stopSync
        // or onResume.
        refreshDevice();
        refreshState();
    }

    @Override
    public void stopSync() {
        refreshNowPlaying();
    }

    public void hideExtendButton() {
        extendVisible = false;
        // Before onViewCreated the button is null, and the flag alone then takes effect when the
        // button is created.
        if (extendButton != null) {
            extendButton.setVisibility(View.GONE);
        }
    }

    // Internal methods
    public final void refreshDevice() {
        Device device = ServiceLocator.getInstance().getCurrentDevice();

        // Update the devices status view
        if (deviceStatusView != null) {
            deviceStatusView.setDevice(device);
        }
    }

    /**
     * Like the other refresh methods, this leaves the view untouched before onViewCreated has
     * assigned deviceStatusView.
     */
    public final void refreshState() {
        DeviceConnectionManager.ConnectionState currentState = ServiceLocator.getInstance().getState();
        if (deviceStatusView != null) {
            deviceStatusView.setState(currentState);
        }
    }

    /**
     * Queries the VideoSessionManager for the current video and updates
     * the title, subtitle and image shown for it.
     */
    public final void refreshNowPlaying() {
        AppVideo metaData = VideoSessionManager.getInstance().getCurrentVideo();
        // A null video leaves the previous title, subtitle and image in place; only the playing
        // flag below changes.
        if (metaData != null && titledImage != null) {
            titledImage.setTitle(metaData.getTitle());
            titledImage.setSubTitle(metaData.getSubtitle());
            titledImage.setImageUrl(metaData.getImageUrl());
        }

        // Update whether a video is playing
        if (deviceStatusView != null) {
            deviceStatusView.setIsPlayingVideo(metaData != null);
        }
    }

    // Internal members
    public View.OnClickListener extendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SyncLaunchContract.View2 c = getController();
            if (c != null) {
                c.showConnected();
            }
        }

    };

    public View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SyncLaunchContract.View2 c = getController();
            if (c != null) {
                // Only asks the controller to show progress; no disconnect call is made in this
                // listener.
                c.showProgress();
            }
        }

    };

}
