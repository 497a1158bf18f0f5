/*
 * Shows the current video's title card and remote player controls, and relays events both ways.
 * Status messages arriving through the presenter contract go to the controls and the image loader,
 * and user actions on the controls go out to the controller returned by getController. Views are
 * looked up and listeners wired in onViewCreated. onResume then fills the card from
 * VideoSessionManager's current video and gives the controls ServiceLocator's current device. When
 * no video is current, onViewReady registers the fragment instead of filling the card.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.PlayerControlsStackView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.controls.OnVideoControlButtonClickListener;
import tv.belsario.ui.presentations.views.position.OnVideoPositionChangeListener;

/**
 * Video Player Fragment
 */
public class PlayerCardFragment extends BaseFragment<MediaPlayerContract.View2> implements MediaPlayerContract.Presenter {

    public TitledImageView titledImageView;
    public PlayerControlsStackView playerControlsView;
    public VideoStatusContainer imageLoader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_player_card_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //setup the image loader
        imageLoader = new VideoStatusContainer(getActivity());

        //assign titled image view
        titledImageView = view.findViewById(R.id.playerCard_titledImageView);
        // This same VideoStatusContainer also receives status messages in onVideoStatus, so the
        // image view and status updates share one loader.
        titledImageView.setImageLoader(imageLoader);

        //assign remote player controls
        playerControlsView = view.findViewById(R.id.playerCard_playerControlsStackView);
        // The three listener fields are created by field initializers when the fragment is
        // constructed, so they are non-null here.
        playerControlsView.setOnDeviceInfoClickListener(deviceInfoClickListener);
        playerControlsView.setOnVideoControlButtonClickListener(videoControlButtonListener);
        playerControlsView.setOnVideoPositionChangeListener(videoPositionListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onViewCreated, so the views are normally set; onViewReady is also an
        // interface method and checks for a missing view itself.
        onViewReady();

        //setup the player control with the device
        playerControlsView.setDevice(ServiceLocator.getInstance().getCurrentDevice());
    }

    @Override
    public void onViewReady() {
        AppVideo appVideo = VideoSessionManager.getInstance().getCurrentVideo();
        // With no current video, or before the view exists, the card is left unchanged and the
        // fragment registers itself instead. Registration happens only on this path.
        if (appVideo == null || titledImageView == null) {
            //register as presenter
            registerFragment();
            return;
        }

        //assign video title
        titledImageView.setTitle(appVideo.getTitle());
        titledImageView.setSubTitle(appVideo.getSubtitle());
        titledImageView.setImageUrl(appVideo.getImageUrl());
    }

    @Override
    public void onTimeChanged(long timeNanoSeconds, long timeFetchDate) {

    }

    @Override
    public void onDurationChanged(long durationInNanoseconds, long timeFetchDate) {

    }

    @Override
    public void onPausedByUser() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onVideoStatus(VideoStatusMessage message) {
        // Messages can arrive before onViewCreated, so each target is checked for null, and a null
        // message is dropped.
        if (message == null) {
            return;
        }

        //assign the video status message to the player control
        if (playerControlsView != null) {
            playerControlsView.setVideoStatus(message);
        }

        if (imageLoader != null) {
            imageLoader.onVideoStatus(message);
        }
    }

    /**
     * click event listeners
     */
    public View.OnClickListener deviceInfoClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the video and position at click time rather than from the last status
                    // message. The video may be null and is passed on as is.
                    MediaPlayerContract.View2 effectiveController = getController();
                    if (effectiveController != null) {
                        AppVideo appVideo = VideoSessionManager.getInstance().getCurrentVideo();
                        long currentPositionInMs = VideoSessionManager.getInstance().getCurrentPosition();
                        effectiveController.showMedia(appVideo, currentPositionInMs);
                    }
                }
            };


    public OnVideoControlButtonClickListener videoControlButtonListener = new OnVideoControlButtonClickListener() {
        @Override
        public void onHideLoading() {
            // Each control event is forwarded only while a controller is attached; with none, it
            // is dropped.
            MediaPlayerContract.View2 effectiveController = getController();
            if (effectiveController != null) {
                effectiveController.hideLoading();
            }
        }

        @Override
        public void onShowLoading() {
            MediaPlayerContract.View2 effectiveController = getController();
            if (effectiveController != null) {
                effectiveController.showMediaLoading();
            }
        }

        @Override
        public void onShowPosition(long videoPositionInNanos) {
            MediaPlayerContract.View2 effectiveController = getController();
            if (effectiveController != null) {
                effectiveController.showPosition(videoPositionInNanos);
            }
        }

        @Override
        public void onShowStopped() {
            MediaPlayerContract.View2 effectiveController = getController();
            if (effectiveController != null) {
                effectiveController.showStopped();
            }
        }

        @Override
        public void onMuteChanged(boolean isMuted) {
            MediaPlayerContract.View2 effectiveController = getController();
            if (effectiveController != null) {
                effectiveController.setMuted(isMuted);
            }
        }
    };

    public OnVideoPositionChangeListener videoPositionListener = new OnVideoPositionChangeListener() {
        @Override
        public void onPositionChanged(long durationInMillis) {
            MediaPlayerContract.View2 effectiveController = getController();
            if (effectiveController != null) {
                // The value goes to showPosition unchanged, the same call that onShowPosition
                // makes.
                effectiveController.showPosition(durationInMillis);
            }
        }
    };
}
