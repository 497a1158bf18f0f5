/*
 * Drives the player card for the current video. onCreate captures the device and an empty
 * AppVideo, and onCreateView inflates and wires the views. onViewCreated shows the loading layout,
 * and onResume resets playbackState, checks for a controller and fills in the poster and title.
 * Controller callbacks swap layouts and update playbackState, which the tint tap handler and the
 * show methods read back. Button taps, seeks and device-list requests go to the controller from
 * getController, cast to MediaPlayerContract.View2, and are dropped when it is null.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioCompanionCardView;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner;
import tv.belsario.ui.presentations.views.BelsarioVideoSeekBar;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

/**
 * Player card shown while video plays on a device. playbackState follows the UI: UNKNOWN on
 * resume, LOADING via onLoading, PAUSED_BY_USER via onPausedByUser, PAUSED_BY_AD via showAdState, and
 * PLAYING after a time update. User play, pause, stop, seek and device-list actions go to the
 * controller.
 */
public class PlayerFragment extends BaseFragment<MediaPlayerContract.View2> implements BelsarioVideoSeekBar.d, MediaPlayerContract.Presenter {

    /**
     * Log tag for every Logger call in this class.
     */
    public static final String TAG20 = "q9";

    /**
     * Dim tint behind the loading and ad layouts; the playing and user-paused layouts set the tint
     * to 0 instead.
     */
    public final float dimAlpha = 0.45f;
    /**
     * Controls toggled by setControlsEnabled use opaqueAlpha when enabled and fadedAlpha when
     * disabled; fadedAlpha also dims the seek bar during ads.
     */
    public final float opaqueAlpha = 1.0f;
    public final float fadedAlpha = 0.6f;

    // Views
    public View backgroundTintView;
    public RelativeLayout loadingContainer;
    public ViewGroup adsContainer;
    public TextView adProgressTextView;
    public BelsarioProgressSpinner adProgressSpinner;
    public TextView titleView;
    public ImageView posterView;
    public BelsarioVideoSeekBar seekBar;
    public BelsarioCompanionCardView companionCard;
    public BelsarioImageView playButton;
    public BelsarioImageView pauseButton;
    public BelsarioImageView stopButton;
    public BelsarioImageView rewindButton;
    public LinearLayout controllerGroup;
    public ImageView belsarioIconView;

    // Video session
    public volatile PlaybackState playbackState;
    /**
     * Not null after onCreate: it starts as an empty AppVideo and is replaced in onViewReady, so
     * onTimeChanged and the device-list listener read it without a null check.
     */
    public AppVideo currentVideoInfo;
    /**
     * Captured once in onCreate and used only for the device label in onCreateView; later device
     * changes do not update it.
     */
    public Device selectedDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDevice = ServiceLocator.getInstance().getCurrentDevice();
        currentVideoInfo = new AppVideo();
        // Retained across configuration changes, so these fields survive activity recreation while
        // onCreateView inflates fresh views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vzb_fragment_player, container, false);
        posterView = (ImageView) view.findViewById(R.id.vzb_player_posterView);
        titleView = (TextView) view.findViewById(R.id.vzb_player_titleTextView);
        backgroundTintView = view.findViewById(R.id.vzb_player_backgroundTintView);
        backgroundTintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mode 1 is the live mode set by onViewReady and showCastingState; taps are
                // ignored there.
                if (seekBar.getMode() == 1) {
                    return;
                }
                // A tap acts only while PLAYING: i() when f() is false and a(true) when it is
                // true; in any other state the tap does nothing.
                if (playbackState == PlaybackState.PLAYING && !seekBar.f()) {
                    seekBar.i();
                } else if (playbackState == PlaybackState.PLAYING && seekBar.f()) {
                    seekBar.a(true);
                }
            }
        });
        belsarioIconView = (ImageView) view.findViewById(R.id.vzb_player_belsarioIconView);

        adsContainer = (ViewGroup) view.findViewById(R.id.vzb_player_adsContainer);
        adProgressTextView = (TextView) view.findViewById(R.id.vzb_player_adProgressTextView);
        adProgressSpinner = (BelsarioProgressSpinner) view.findViewById(R.id.vzb_player_adProgressbar);
        companionCard = (BelsarioCompanionCardView) view.findViewById(R.id.playerCard_companionBanner);

        loadingContainer = (RelativeLayout) view.findViewById(R.id.vzb_player_loadingContainer);
        seekBar = (BelsarioVideoSeekBar) view.findViewById(R.id.vzb_player_seekBar);
        seekBar.setCallback(this);
        controllerGroup = (LinearLayout) view.findViewById(R.id.vzb_player_controllerGroup);
        playButton = (BelsarioImageView) view.findViewById(R.id.vzb_player_playButton);
        pauseButton = (BelsarioImageView) view.findViewById(R.id.vzb_player_pauseButton);
        rewindButton = (BelsarioImageView) view.findViewById(R.id.vzb_player_rewindButton);
        stopButton = (BelsarioImageView) view.findViewById(R.id.vzb_player_stopButton);

        // All four buttons share controlClickListener, which tells them apart by view id.
        BelsarioImageView[] imageViews = new BelsarioImageView[]{playButton, pauseButton, stopButton, rewindButton};
        for (BelsarioImageView view1 : imageViews) {
            view1.setHapticFeedbackEnabled(true);
            view1.setOnClickListener(controlClickListener);
        }

        // Without a device the label keeps its layout text and gets no click listener, while the
        // tap-to-change text and the cast icon below always open the device list.
        if (selectedDevice != null) {
            TextView deviceTextView = (TextView) view.findViewById(R.id.vzb_player_deviceFriendlyNameTextView);
            deviceTextView.setText(String.format(getString(R.string.vzb_player_device_details), selectedDevice.friendlyName));
            deviceTextView.setOnClickListener(deviceDetailsClickListener);
        }

        TextView tapToChangeTextView = (TextView) view.findViewById(R.id.vzb_player_tapToChangeTextView);
        tapToChangeTextView.setOnClickListener(deviceDetailsClickListener);

        ImageView castIconView = (ImageView) view.findViewById(R.id.vzb_player_castIconView);
        castIconView.setOnClickListener(deviceDetailsClickListener);

        // Use the cast icon matching the selected device
        if (DeviceTypeUtils.isSupportedActivity(getActivity()) && DeviceTypeUtils.isSupportedContext(getActivity())) {
            int resourceId = DeviceTypeUtils.getCastIconRes(getPrimaryController());
            castIconView.setImageResource(resourceId);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts each new view in the loading layout with controls disabled until showPlayingState
        // enables them.
        showLoadingState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting to UNKNOWN makes the next onTimeChanged call showPlayingState and the next
        // onDurationChanged call showAdState, so the layout is rebuilt after every resume.
        playbackState = PlaybackState.UNKNOWN;

        // Runs before onViewReady; both call registerFragment on their missing-data paths, so
        // registerFragment can be called twice in one resume.
        checkSelectedDevice();

        onViewReady();
    }

    @Override
    public void onViewReady() {

        AppVideo videoInfo = VideoSessionManager.getInstance().getCurrentVideo();
        if (videoInfo != null) {

            Logger.d(TAG20, "In SetPosterAndTitle - videoInfo = " + videoInfo.toString());

            // Set poster
            final String imageURL = videoInfo.getImageUrl();
            DeviceTypeUtils.loadImage(posterView, imageURL);
            // When the theme attribute is false, the poster is drawn in grayscale through a
            // saturation-0 color matrix.
            if (!DeviceTypeUtils.getThemeBoolean(getActivity(), R.attr.vzb_isPlayerCardImageColored)) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                posterView.setColorFilter(filter);
            }

            // Set title
            Logger.d(TAG20, "Title = " + videoInfo.getTitle());
            titleView.setText(videoInfo.getTitle());
            // Live videos put the seek bar in mode 1, which also makes tint taps ignored.
            seekBar.setMode(videoInfo.isLive() ? 1 : 0);

            // Copy
            currentVideoInfo = videoInfo.copy();
        } else {

            Logger.w(TAG20, "In SetPosterAndTitle - videoInfo is null, finishing...");
            registerFragment();
        }
    }

    @Override
    public void onVideoStatus(VideoStatusMessage message) {

    }

    @Override
    public void onLoading() {

        // Same layout as showLoadingState, except the seek bar gets h() rather than a(false) and
        // an alpha change, and this method records LOADING.
        backgroundTintView.setAlpha(dimAlpha);

        loadingContainer.setVisibility(View.VISIBLE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);
        // Show pause button, and hide play button
        seekBar.h();
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        // Disable all the controls
        setControlsEnabled(controllerGroup, false);
        playbackState = PlaybackState.LOADING;
    }

    @Override
    public void onPausedByUser() {

        // Clears the tint but leaves the controls' enabled state as it was, unlike the loading and
        // ad layouts.
        backgroundTintView.setAlpha(0);

        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.VISIBLE);
        // Show play button, and hide pause button
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        playbackState = PlaybackState.PAUSED_BY_USER;
    }

    @Override
    public void onDurationChanged(long position, long duration) {

        // Only the first ad update switches the layout; showAdState sets PAUSED_BY_AD, so later
        // ticks only refresh the progress.
        if (playbackState != PlaybackState.PAUSED_BY_AD) showAdState();

        // Example: position 5000 and duration 30000 set the spinner to 5000 of 30000 and the text
        // to Ad plus the display of 25000 ms remaining; position 0, or a position past the
        // duration, shows an indeterminate spinner and plain Ad.
        if (duration > 0 && position > 0 && position <= duration) { // Have valid ad timing information

            adProgressSpinner.setIndeterminate(false);
            adProgressSpinner.a((int) position, (int) duration);
            long displayTimeMillis = duration - position;
            adProgressTextView.setText("Ad" + "\n" + StringUtils.getDisplayTimeText((int) displayTimeMillis));
        } else {

            adProgressSpinner.setIndeterminate(true);
            adProgressTextView.setText("Ad");
        }
    }

    @Override
    public void onTimeChanged(long positionMillis, long durationMillis) {

        Logger.d(TAG20, "updatePlaybackStatus(): " + playbackState);

        // showPlayingState runs only on the transition into PLAYING, not on every tick.
        if (playbackState != PlaybackState.PLAYING) {

            showPlayingState();
        }

        // The && binds tighter than ||, so this reads as (session video non-null and live) or the
        // stored copy is live.
        if (VideoSessionManager.getInstance().getCurrentVideo() != null && VideoSessionManager.getInstance().getCurrentVideo().isLive() || currentVideoInfo.isLive()) {
            showCastingState();
        } else {
            // showProgressState still sees the old state here because PLAYING is assigned only
            // after this branch; that is how it knows to call a(true) once.
            showProgressState(positionMillis, durationMillis);
        }
        playbackState = PlaybackState.PLAYING;


    }

    /**
     * Called by the BelsarioVideoSeekBar when the user seeks to another location
     *
     * @param position
     */
    @Override
    public void a(int position) {

        seekTo(position);
    }

    /**************************************************************************************************
     *
     * Internal Logic
     *
     **************************************************************************************************/

    public final void checkSelectedDevice() {

        // With no primary controller, the fragment calls registerFragment, and onResume still goes
        // on into onViewReady.
        if (getPrimaryController() == null) {
            Logger.w(TAG20, "Selected device is null, finishing...");
            registerFragment();
        }
    }

    /**************************************************************************************************
     *
     * UI State Management
     *
     **************************************************************************************************/

    public final void setControlsEnabled(View view, boolean enabled) {
        // Walks the view tree recursively so nested groups are handled; only leaf views change.
        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;
            for (int i = 0; i < v.getChildCount(); i++) {
                setControlsEnabled(v.getChildAt(i), enabled);
            }
        } else {
            // The stop button is skipped, so it stays enabled and opaque in every layout,
            // including loading and ads.
            if (view.getId() != R.id.vzb_player_stopButton) {
                view.setEnabled(enabled);
                view.setAlpha(enabled ? opaqueAlpha : fadedAlpha);
            }
        }
    }

    /**
     * Unlike onLoading, this leaves playbackState unchanged.
     */
    public final void showLoadingState() {

        backgroundTintView.setAlpha(dimAlpha);
        loadingContainer.setVisibility(View.VISIBLE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);
        // Show pause button, and hide play button
        seekBar.a(false);
        seekBar.setAlpha(0.1f);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        // Disable all the controls
        setControlsEnabled(controllerGroup, false);

    }

    public final void showAdState() {

        backgroundTintView.setAlpha(dimAlpha);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.VISIBLE);
        belsarioIconView.setVisibility(View.GONE);
        // Show pause button, and hide play button
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        seekBar.h();
        seekBar.setAlpha(fadedAlpha);
        seekBar.setClickable(false);
        // Disable all the controls
        setControlsEnabled(controllerGroup, false);
        playbackState = PlaybackState.PAUSED_BY_AD;
    }

    public final void showPlayingState() {

        backgroundTintView.setAlpha(0);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);
        companionCard.c();
        seekBar.setAlpha(opaqueAlpha);
        // Show pause button, and hide play button
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        // Enable all the controls
        setControlsEnabled(controllerGroup, true);
    }

    public final void showProgressState(long positionMillis, long durationMillis) {

        // Checked before onTimeChanged assigns PLAYING, so a(true) runs only on the first progress
        // update after another state.
        if (playbackState != PlaybackState.PLAYING) {
            seekBar.a(true);
        }
        seekBar.setMode(0);
        seekBar.b((int) positionMillis, (int) durationMillis);
    }

    /**
     * Show the status text for casting mode. This should be called when playing a Live video, where
     * no duration/remaining playback time is available.
     */
    public final void showCastingState() {

        seekBar.setMode(1);
        seekBar.a(false);
        // rewindButton is a leaf, so only it is disabled and faded to fadedAlpha; the other
        // controls keep their state.
        setControlsEnabled(rewindButton, false);
    }

    /**************************************************************************************************
     *
     * Player Control Actions
     *
     **************************************************************************************************/

    /**
     * Rewind 30 seconds into the past
     */
    public final void rewind() {
        if (seekBar != null) {
            // Reads progress from the inner ProgressBar and steps back 30000, clamped at 0:
            // progress 45000 seeks to 15000, and progress 10000 seeks to 0.
            long position = Math.max(((ProgressBar) seekBar.seekBar).getProgress() - 30000L, 0L);
            seekTo(position);
            seekBar.i();
        }
    }

    /**
     * Asks the controller to seek playback to a specific position
     *
     * @param position Position to seek to
     */
    public final void seekTo(long position) {

        // With a null controller the seek is dropped.
        final MediaPlayerContract.View2 controller = (MediaPlayerContract.View2) getController();
        if (controller != null) controller.showPosition(position);
    }

    /**
     * Shows the device list for the current video and playback position
     */
    public View.OnClickListener deviceDetailsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Logger.d(TAG20, "Showing device list");

            long position = 0;

            // Position stays 0 if the seek bar was never bound, so 0 is passed to showMedia.
            if (seekBar != null) position = ((ProgressBar) seekBar.seekBar).getProgress();

            final MediaPlayerContract.View2 controller = (MediaPlayerContract.View2) getController();
            if (controller != null) controller.showMedia(currentVideoInfo, position);
        }
    };

    /**
     * The action to take if local control buttons (e.g. Pause/Resume/Rewind) are clicked
     */
    public View.OnClickListener controlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final MediaPlayerContract.View2 controller = (MediaPlayerContract.View2) getController();
            int id = v.getId();
            // Play and pause update the local layout first and then notify the controller, so the
            // layout changes even when the controller is null; stop only notifies the controller,
            // and rewind only seeks.
            if (id == R.id.vzb_player_playButton) {

                showPlayingState();
                if (controller != null) controller.showMediaLoading();
            } else if (id == R.id.vzb_player_pauseButton) {

                onPausedByUser();
                if (controller != null) controller.hideLoading();
            } else if (id == R.id.vzb_player_stopButton) {

                if (controller != null) controller.showStopped();
            } else if (id == R.id.vzb_player_rewindButton) {
                rewind();
            }

            // Haptic feedback fires for every click this listener handles, whatever the id.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    };
}
