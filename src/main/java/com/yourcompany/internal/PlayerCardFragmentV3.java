/*
 * A fragment for the player card, built from header, body and footer layouts, that shows the
 * current video and forwards user actions. onViewCreated finds the three layouts and attaches
 * listeners. Each listener looks up the controller when it fires and forwards the action only if
 * one is present. onResume hides the action bar, fills the layouts from VideoSessionManager's
 * current video and sets ServiceLocator's connected device on each layout. Video status messages
 * refresh the body layout.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.presentations.views.FooterPlayerLayout;
import tv.belsario.ui.presentations.views.HeaderPlayerLayout;
import tv.belsario.ui.presentations.views.controls.OnVideoControlButtonClickListener;
import tv.belsario.ui.presentations.views.position.OnVideoPositionChangeListener;
import tv.belsario.utils.Logger;

public class PlayerCardFragmentV3 extends BaseFragment<MediaPlayerContract.View2> implements MediaPlayerContract.Presenter {
    public static final String TAG = "PlayerCardFragmentV3";


    /**
     * These stay null until onViewCreated finds them, which is why onResume, onViewReady and
     * onVideoStatus check each one before use.
     */
    public HeaderPlayerLayout headerLayout;
    public BodyPlayerLayout bodyLayout;
    public FooterPlayerLayout footerLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vzb_fragment_player_card_v3, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerLayout = view.findViewById(R.id.header_player_layout);
        // The listener fields are set by field initializers when the fragment is constructed, so
        // they are already non-null when passed here.
        headerLayout.setOnCloseButtonClickListener(closeButtonClickListener);
        headerLayout.setOnDeviceInfoClickListener(deviceInfoClickListener);

        bodyLayout = view.findViewById(R.id.body_player_layout);
        bodyLayout.setOnVideoControlButtonClickListener(videoControlButtonClickListener);
        bodyLayout.setOnVideoPositionChangeListener(videoPositionChangeListener);

        footerLayout = view.findViewById(R.id.footer_player_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Runs on every resume, so the card shows whatever video is current at that moment. The
        // connected device is set on the layouts right after.
        onViewReady();

        // Read again on each resume, so a device change made while the card was paused shows once
        // it returns.
        Device connectedDevice = ServiceLocator.getInstance().getConnectedDevice();

        if (headerLayout != null) {
            headerLayout.setDevice(connectedDevice);
        }
        if (bodyLayout != null) {
            bodyLayout.setDevice(connectedDevice);
        }
        if (footerLayout != null) {
            footerLayout.setDevice(connectedDevice);
        }
    }

    /**
     * Shows the current video, or dismisses the card when there is none.
     */
    @Override
    public void onViewReady() {
        AppVideo currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        Logger.d(TAG, "updateUIForVideo current video = " + currentVideo + " body player layout = " + bodyLayout);
        // With no current video, nothing is drawn and registerFragment is called instead, the same
        // call the close button makes.
        if (currentVideo != null) {

            if (bodyLayout != null) {
                bodyLayout.a(currentVideo.getImageUrl());
            }

            if (footerLayout != null) {
                footerLayout.setTitle(currentVideo.getTitle());
                footerLayout.setSubTitle(currentVideo.getSubtitle());
            }
        } else {
            registerFragment();
        }
    }

    @Override
    public void onTimeChanged(long currentPositionMs, long currentDurationMs) {

    }

    @Override
    public void onDurationChanged(long currentPositionMs, long currentDurationMs) {

    }

    @Override
    public void onPausedByUser() {
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onVideoStatus(VideoStatusMessage videoStatusMessage) {

        // A null status message is ignored and leaves the body layout as it was.
        if (videoStatusMessage != null) {
            Logger.d(TAG, "updateStatus - imageURL " + videoStatusMessage.getImageURL());
            if (bodyLayout != null) {
                bodyLayout.a(videoStatusMessage);
            }
        }
    }

    @Override
    public void showActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    public final View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The controller is fetched on each click, so when there is none the tap does nothing
            // instead of failing.
            MediaPlayerContract.View2 controller = getController();
            Logger.d(TAG, "Device info clicked - controller = " + controller);

            if (controller != null) {
                // Passes the session's current video and position together, both read at the
                // moment of the click.
                controller.showMedia(VideoSessionManager.getInstance().getCurrentVideo(), VideoSessionManager.getInstance().getCurrentPosition());
            }
        }
    };

    public final View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(TAG, "Close Button clicked");
            registerFragment();
        }
    };

    /**
     * Each callback here forwards to the matching controller method and is dropped when
     * getController returns null. onShowPosition passes positionDiff to the same showPosition that
     * videoPositionChangeListener calls with newProgress.
     */
    public OnVideoControlButtonClickListener videoControlButtonClickListener = new OnVideoControlButtonClickListener() {
        @Override
        public void onHideLoading() {
            MediaPlayerContract.View2 controller = getController();
            if (controller != null) {
                controller.hideLoading();
            }
        }

        @Override
        public void onShowLoading() {
            MediaPlayerContract.View2 controller = getController();
            if (controller != null) {
                controller.showMediaLoading();
            }
        }

        @Override
        public void onShowPosition(long positionDiff) {
            MediaPlayerContract.View2 controller = getController();
            if (controller != null) {
                controller.showPosition(positionDiff);
            }
        }

        @Override
        public void onShowStopped() {
            MediaPlayerContract.View2 controller = getController();
            if (controller != null) {
                controller.showStopped();
            }
        }

        @Override
        public void onMuteChanged(boolean newMuteStatus) {
            MediaPlayerContract.View2 controller = getController();
            if (controller != null) {
                controller.setMuted(newMuteStatus);
            }
        }
    };


    public OnVideoPositionChangeListener videoPositionChangeListener = new OnVideoPositionChangeListener() {
        @Override
        public void onPositionChanged(long newProgress) {
            MediaPlayerContract.View2 controller = getController();
            if (controller != null) {
                controller.showPosition(newProgress);
            }
        }
    };

}
