package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import tv.belsario.utils.StringUtils;

/**
 * The player's seek bar: the position, the bar and the duration. Mode 0 shows progress; mode 1
 * (casting a live video) shows only a casting label. The bar can be shown or hidden, and locked
 * (seen but not seekable) while an ad plays.
 */
public class BelsarioVideoSeekBar extends LinearLayout {

    /** Told when the user seeks to a position (milliseconds). */
    public interface d {
        void a(int position);
    }

    public static final int MODE_PROGRESS = 0;
    public static final int MODE_CASTING = 1;
    public static final long ANIMATION_MS = 200;

    public final BelsarioTextView positionLabel;
    public final BelsarioSeekBar seekBar;
    public final BelsarioTextView durationLabel;
    public d callback;
    public int mode = MODE_PROGRESS;
    public boolean showing = true;

    public BelsarioVideoSeekBar(Context context) {
        this(context, null);
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        positionLabel = new BelsarioTextView(context);
        positionLabel.setText(StringUtils.getDisplayTimeText(0));
        addView(positionLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new BelsarioSeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        durationLabel = new BelsarioTextView(context);
        durationLabel.setText(StringUtils.getDisplayTimeText(0));
        addView(durationLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    positionLabel.setText(StringUtils.getDisplayTimeText(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (callback != null) {
                    callback.a(bar.getProgress());
                }
            }
        });
    }

    public void setCallback(d callback) {
        this.callback = callback;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        boolean progress = mode == MODE_PROGRESS;
        seekBar.setVisibility(progress ? VISIBLE : INVISIBLE);
        durationLabel.setVisibility(progress ? VISIBLE : GONE);
        if (!progress) {
            positionLabel.setText(getResources().getString(tv.belsario.R.string.vzb_player_casting));
        }
    }

    /** Whether the bar is showing. */
    public boolean f() {
        return showing;
    }

    /** Shows the bar. */
    public void i() {
        showing = true;
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(ANIMATION_MS).setListener(null);
    }

    /** Hides the bar, faded out when animated. */
    public void a(boolean animated) {
        showing = false;
        if (animated) {
            animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!showing) {
                        setVisibility(INVISIBLE);
                    }
                }
            });
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /** Shows the bar locked: an ad plays, so it cannot be seeked. */
    public void h() {
        i();
        seekBar.setEnabled(false);
    }

    /** Shows position out of duration (milliseconds) and unlocks seeking. */
    public void b(int position, int duration) {
        seekBar.setEnabled(true);
        seekBar.setMax(Math.max(duration, 1));
        seekBar.setProgress(position);
        positionLabel.setText(StringUtils.getDisplayTimeText(position));
        durationLabel.setText(StringUtils.getDisplayTimeText(duration));
    }
}
