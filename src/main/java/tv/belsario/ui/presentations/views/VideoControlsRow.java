/*
 * Builds a centred horizontal row of five image buttons and sends every tap through one shared
 * click handler to the current listener. Play and pause share a slot: setPlaying shows only one of
 * them, starting with play. The mute state lives in the muted field. A mute tap flips it, marks
 * the button, and reports the new value. No tap changes the play/pause visibility; that changes
 * only when setPlaying is called.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.controls.OnVideoControlButtonClickListener;

/**
 * The player's buttons (rewind, play or pause, stop, mute), shared by the player layouts. Taps
 * reach the OnVideoControlButtonClickListener; a rewind asks to seek REWIND_MS back.
 */
final class VideoControlsRow extends LinearLayout {

    /**
     * Ten seconds; a rewind tap passes it negated, as -10000, to onShowPosition.
     */
    static final long REWIND_MS = 10000;

    final BelsarioImageButton rewindButton;
    final BelsarioImageButton playButton;
    final BelsarioImageButton pauseButton;
    final BelsarioImageButton stopButton;
    final BelsarioImageButton muteButton;
    OnVideoControlButtonClickListener listener;
    /**
     * Starts false. Only setMuted changes it, either from a mute tap or from the owner.
     */
    boolean muted;

    VideoControlsRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        rewindButton = addButton(R.drawable.vzb_ic_rewind, R.string.vzb_player_rewind);
        playButton = addButton(R.drawable.cast_ic_mini_controller_play, R.string.vzb_player_play);
        pauseButton = addButton(R.drawable.cast_ic_mini_controller_pause, R.string.vzb_player_pause);
        stopButton = addButton(R.drawable.cast_ic_mini_controller_stop, R.string.vzb_player_stop);
        muteButton = addButton(R.drawable.vzb_ic_mute, R.string.vzb_player_mute);
        // Pause is hidden and play shown until the owner reports playback.
        setPlaying(false);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored. That includes mute taps, whose flag
                // is then not flipped either.
                if (listener == null) {
                    return;
                }
                if (v == playButton) {
                    listener.onShowLoading();
                } else if (v == pauseButton) {
                    listener.onHideLoading();
                } else if (v == rewindButton) {
                    listener.onShowPosition(-REWIND_MS);
                } else if (v == stopButton) {
                    listener.onShowStopped();
                } else if (v == muteButton) {
                    // The flag flips before the listener hears of it, so a tap while unmuted
                    // reports true.
                    setMuted(!muted);
                    listener.onMuteChanged(muted);
                }
            }
        };
        for (View button : new View[]{rewindButton, playButton, pauseButton, stopButton, muteButton}) {
            button.setOnClickListener(click);
        }
    }

    /**
     * addView appends, so the order of the addButton calls above gives the left-to-right order of
     * the buttons. The string resource becomes the button's content description for accessibility.
     */
    private BelsarioImageButton addButton(int icon, int description) {
        BelsarioImageButton button = new BelsarioImageButton(getContext());
        button.setImageResource(icon);
        button.setContentDescription(getResources().getString(description));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** Playing shows the pause button, otherwise the play button. */
    void setPlaying(boolean playing) {
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    void setMuted(boolean muted) {
        this.muted = muted;
        // Only the button's activated state changes. The listener is not called here, so setting
        // the state from code does not echo back as a tap.
        muteButton.setActivated(muted);
    }
}
