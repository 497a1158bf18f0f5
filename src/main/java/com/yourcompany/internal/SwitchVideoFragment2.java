/*
 * Fills two television views and a body sentence from the current and requested videos held by the
 * VideoSessionManager singleton, and forwards button clicks to its controller. Views are bound in
 * onViewCreated. The default names set in onCreate are overwritten by any refresh that finds a
 * titled video. Both onResume and start rerun the refresh, so the card reflects whatever the
 * session manager holds at that moment.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Confirmation card listing the current and requested videos. Cancel calls onSkip on the
 * controller, and confirm calls onRetry.
 */
public class SwitchVideoFragment2 extends BaseFragment<AppInstallContract.AppInstallView>
        implements View.OnClickListener, AppInstallContract.AppInstallPresenter {
    public static final String TAG15 = "w1";

    public BelsarioTelevisionView currentVideoView;
    public BelsarioTelevisionView requestedVideoView;
    public TextView bodyText;

    /**
     * Format string from resources; updateBodyText fills it with the current name first and the
     * requested name second.
     */
    public String detailsFormat;
    /**
     * Default wording, used until a video with a title is found and kept unchanged while the
     * session has no video.
     */
    public String currentVideoName;
    public String requestedVideoName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.detailsFormat = getResources().getString(R.string.vzb_video_switch_details);
        this.currentVideoName = "A video";
        this.requestedVideoName = "the requested video";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_switch_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This fragment is the listener for both buttons; onClick tells them apart by view id.
        Button mCancelButton = view.findViewById(R.id.vzb_switchVideo_cancelButton);
        mCancelButton.setOnClickListener(this);

        Button mConfirmSwitchButton = view.findViewById(R.id.vzb_switchVideo_confirmSwitchButton);
        mConfirmSwitchButton.setOnClickListener(this);

        // These views and bodyText must be bound before refreshVideos runs, because the update
        // methods write to them without checks.
        currentVideoView = view.findViewById(R.id.vzb_switchVideo_currentVideoTelevisionView);
        requestedVideoView = view.findViewById(R.id.vzb_switchVideo_requestedVideoTelevisionView);

        bodyText = view.findViewById(R.id.vzb_switchVideo_bodyTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the session state on each resume shows the latest pair of videos rather than the
        // pair seen at creation.
        refreshVideos();
    }

    @Override
    public void start() {
        refreshVideos();
    }

    // ------------------------------------
    // OnClickListener methods
    // ------------------------------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vzb_switchVideo_cancelButton) {
            onCancelClicked();
        } else if (id == R.id.vzb_switchVideo_confirmSwitchButton) {
            onConfirmClicked();
        }
    }

    // ------------------------------------
    // Refreshing videos
    // ------------------------------------

    public final void refreshVideos() {
        // Each update calls updateBodyText itself, so the text is set twice, and the second time
        // both names are current.
        updateRequestedVideo();
        updateCurrentVideo();
    }

    public final void updateCurrentVideo() {
        AppVideo video = VideoSessionManager.getInstance().getCurrentVideo();

        // With no current video the image is left as it is and the previous name stays in the
        // text.
        if (video != null) {
            Logger.d(TAG15, "Current Video Info = " + video.toString());

            String imageUrl = video.getImageUrl();
            // Only a non-empty URL is passed to the view's a. On success the view's e runs, and a
            // failure is ignored.
            if (!imageUrl.isEmpty()) {
                this.currentVideoView.a(imageUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean status) {
                        currentVideoView.e();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                    }
                });
            }

            // A title such as Ocean becomes 'Ocean' in single quotes; an empty title falls back to
            // A video.
            this.currentVideoName = (!video.getTitle().isEmpty()) ? "'" + video.getTitle() + "'" : "A video";
        }

        updateBodyText();
    }

    public final void updateRequestedVideo() {
        AppVideo video = VideoSessionManager.getInstance().getRequestedVideo();

        if (video != null) {
            Logger.d(TAG15, "Requested Video Info = " + video.toString());

            String imageUrl = video.getImageUrl();
            if (!imageUrl.isEmpty()) {
                this.requestedVideoView.a(imageUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean status) {
                        requestedVideoView.e();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                    }
                });
            }

            // The fallback here is requested video, without the leading the that onCreate uses.
            this.requestedVideoName = (!video.getTitle().isEmpty()) ? "'" + video.getTitle() + "'" : "requested video";
        }

        updateBodyText();
    }

    public final void updateBodyText() {
        // For titles Ocean and Desert the arguments are 'Ocean' then 'Desert', in that order.
        String bodyText = String.format(this.detailsFormat, this.currentVideoName, this.requestedVideoName);
        this.bodyText.setText(bodyText);
    }

    // ------------------------------------
    // Click handlers
    // ------------------------------------

    public final void onCancelClicked() {
        // With no controller, cancel does nothing.
        AppInstallContract.AppInstallView controller = getController();
        if (controller != null) {
            controller.onSkip();
        }
    }

    public final void onConfirmClicked() {
        AppInstallContract.AppInstallView controller = getController();
        // Confirming only hands the switch to the controller (onRetry). With no controller, the click does
        // nothing.
        if (controller != null) {
            controller.onRetry();
        }
    }
}
