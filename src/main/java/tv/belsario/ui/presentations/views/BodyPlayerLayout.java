/*
 * Stacks a poster image, a seek bar and a controls row vertically, and passes player events
 * between them and the caller. Position changes from the seek bar go to whatever position listener
 * is set at that moment, while control button clicks go straight to the row's listener field.
 * a(VideoStatusMessage) pushes each status update down to the row's playing flag and to the seek
 * bar's own status handling.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yourcompany.internal.Device;
import com.yourcompany.internal.VideoControlSeekBarV3;

import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.controls.OnVideoControlButtonClickListener;
import tv.belsario.ui.presentations.views.position.OnVideoPositionChangeListener;

/**
 * The middle of the full player card: the video's poster, the seek bar and the controls, kept
 * in step with the TV's video status.
 */
public class BodyPlayerLayout extends LinearLayout {

    public final BelsarioImageView posterImageView;
    public final VideoControlSeekBarV3 seekBar;
    final VideoControlsRow controls;
    public Device device;
    public OnVideoPositionChangeListener positionListener;

    public BodyPlayerLayout(Context context) {
        this(context, null);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BodyPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        posterImageView = new BelsarioImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        posterImageView.setAdjustViewBounds(true);
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new VideoControlSeekBarV3(context);
        // The inner listener reads positionListener on every change, so a listener set after
        // construction still receives changes. Nothing is forwarded while it is null.
        seekBar.setOnVideoPositionChangeListener(new VideoControlSeekBarV3.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(long pos) {
                if (positionListener != null) {
                    positionListener.onPositionChanged(pos);
                }
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        controls = new VideoControlsRow(context);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnVideoControlButtonClickListener(OnVideoControlButtonClickListener listener) {
        controls.listener = listener;
    }

    public void setOnVideoPositionChangeListener(OnVideoPositionChangeListener listener) {
        positionListener = listener;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /** Shows the poster at url. */
    public void a(String url) {
        // The image loads in the background; a failed load leaves the previous poster in place.
        posterImageView.setImageUrl(url);
    }

    /** Follows the TV's video status: play/pause button and seek bar. */
    public void a(VideoStatusMessage message) {
        // Any status other than the exact, case-sensitive string "PLAYING", including null, counts
        // as not playing. Calling equals on the literal keeps a null status from throwing.
        controls.setPlaying("PLAYING".equals(message.getVideoStatus()));
        seekBar.onVideoStatus(message);
    }
}
