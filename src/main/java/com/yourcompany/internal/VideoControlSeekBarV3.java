/*
 * Compound video scrubber: a seek bar with a time label that floats above the thumb. Video status
 * messages drive the bar's max, progress and label unless the user is dragging, and live or
 * ad-paused states disable the bar. When a drag is released, the chosen position goes to the
 * registered listener. Every progress change recomputes positionLabelX, the label's left edge
 * clamped to the bar's span, and onLayout applies it. onMeasure and onLayout run
 * ConstraintLayout's pass first and then replace its sizes and placement with the label on top and
 * the seek bar directly below.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioSeekBar;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public class VideoControlSeekBarV3 extends ConstraintLayout implements VideoStatusListener {
    public final static String TAG = "VideoControlSeekBarV3";

    /**
     * Both child views come from the layout inflated in initViews; every other method expects them
     * to be non-null.
     */
    public BelsarioTextView positionLabel;
    public BelsarioSeekBar seekBar;

    /**
     * Left edge of the label in this view's coordinates, written by onProgressChanged and read by
     * onLayout, so a new value shows only once a layout pass runs; it is 0 until the first
     * progress change.
     */
    public float positionLabelX;
    /**
     * True between touch start and touch release on the bar; while it is set, onVideoStatus leaves
     * max, progress and label alone so incoming status does not pull the thumb away from the
     * finger.
     */
    public boolean tracking;

    /**
     * Receives the seek position chosen by the user, in the units of the status messages' position
     * and duration.
     */
    public interface OnPositionChangeListener {
        public void onPositionChanged(long pos);
    }

    public OnPositionChangeListener onPositionChangeListener;

    /**
     * Runs for every progress change, programmatic or from touch, and stores the label's new left
     * edge rather than moving the label itself.
     */
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                    // A max of 0 or less is treated as 1, so the ratio never divides by zero; with
                    // max 0 and progress 0 the ratio is 0.
                    int max = seekBar.getMax() > 0 ? seekBar.getMax() : 1;
                    float progressRatio = seekBar.getProgress() * 1.0f / max;
                    float thumbOffset = seekBar.getThumbOffset();
                    int seekbarLineWidth = seekBar.getMeasuredWidth() - (int) (thumbOffset * 2);
                    // Example: width 500 and thumbOffset 20 give a line of 460; progress 30 of max
                    // 120 is ratio 0.25, so the thumb sits 115 along the line, and with bar x 16
                    // and a 60-wide label the left edge is 16 + 20 + 115 - 30 = 121.
                    int thumbPositionRelativeToLine = (int) (progressRatio * seekbarLineWidth);
                    float positionLabelHalfWidth = positionLabel.getMeasuredWidth() * 1.0f / 2.0f;
                    float seekbarLeftX = seekBar.getX();
                    // Right edge of the bar in the same parent coordinates as getX, used by the
                    // right-hand clamp below.
                    float seekbarRightX = seekbarLeftX + seekBar.getMeasuredWidth();

                    // Thumb position is relative to start of line layout.
                    positionLabelX = (seekbarLeftX + thumbOffset + thumbPositionRelativeToLine) - positionLabelHalfWidth;

                    // Ensure label is not "off screen" to the left.
                    positionLabelX = Math.max(positionLabelX, seekbarLeftX);

                    // Ensure label is not "off screen" to the right.
                    if (positionLabelX + positionLabel.getMeasuredWidth() > seekbarRightX) {
                        // The right clamp runs after the left one, so a label wider than the bar
                        // ends flush with the bar's right edge and starts left of the bar.
                        positionLabelX = seekbarRightX - positionLabel.getMeasuredWidth();
                    }

                    Logger.d(TAG, "onProgressChanged position = "
                            + progress
                            + "\nseekbarMax = "
                            + max
                            + "\nprogressRatio = "
                            + progressRatio
                            + "\nseekbarLineWidth = "
                            + seekbarLineWidth
                            + "\nthumbPositionRelativeToLine = "
                            + thumbPositionRelativeToLine
                            + "\nthumbOffset = "
                            + thumbOffset
                            + "\npositionLabelHalfWidth = "
                            + positionLabelHalfWidth
                            + "\npositionLabelX = "
                            + positionLabelX);

                    // The label text follows the thumb only for user drags; for status updates
                    // onVideoStatus sets the label itself.
                    if (fromTouch) {
                        positionLabel.setText(StringUtils.getDisplayTimeText(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    tracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Clearing tracking lets the next status message take over the bar again.
                    tracking = false;

                    // The position is reported once, on release, not on every drag step.
                    if (onPositionChangeListener != null) {
                        onPositionChangeListener.onPositionChanged(seekBar.getProgress());
                    }
                }
            };

    /**
     * The shorter constructors chain down to the three-argument form; the four-argument form calls
     * initViews on its own.
     */
    public VideoControlSeekBarV3(Context context) {
        this(context, null);
    }

    public VideoControlSeekBarV3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlSeekBarV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoControlSeekBarV3(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr); // ConstraintLayout 1.1.3 has no defStyleRes constructor
        // initViews reads neither attrs nor the style arguments, so styling comes only from the
        // inflated layout and the super constructor.
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initViews(Context context, AttributeSet attrs,
                   int defStyleAttr, int defStyleRes) {
        // Inflating with this as the root attaches the layout's children to this view; if either
        // ID below is missing, the lookup returns null and the listener call throws.
        LayoutInflater.from(context).inflate(R.layout.vzb_view_video_seekbar_v3, this);

        positionLabel = findViewById(R.id.videoSeekBar_positionLabel_v3);
        seekBar = findViewById(R.id.videoSeekBar_seekBar_v3);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        positionLabel.setText("00:00");
    }

    /**
     * One listener is kept: a new one replaces the old, and null stops reporting.
     */
    public void setOnVideoPositionChangeListener(OnPositionChangeListener opcl) {
        onPositionChangeListener = opcl;
    }

    @Override
    public void onVideoStatus(VideoStatusMessage videoStatus) {
        // A null message is ignored and leaves the bar as it was.
        if (videoStatus == null)
            return;

        // An ad pause disables the bar but keeps its max, progress and label as they were.
        if ("PAUSED_BY_AD".equals(videoStatus.getVideoStatus())) {
            seekBar.setEnabled(false);
            return;
        }

        // Live is taken from either the session's current video or the message itself; the bar is
        // pinned full at 1 of 1, disabled, and the label reads LIVE.
        if ((VideoSessionManager.getInstance().getCurrentVideo() != null
                && VideoSessionManager.getInstance().getCurrentVideo().isLive())
                || videoStatus.isLive()) {
            positionLabel.setText("LIVE");
            seekBar.setMax(1);
            seekBar.setProgress(1);
            seekBar.setEnabled(false);
            return;
        }

        // While the user drags, max, progress and label are left alone so the thumb stays under
        // the finger.
        if (tracking == false) {
            long duration = videoStatus.getVideoDuration();
            long position = videoStatus.getVideoPosition();

            positionLabel.setText(StringUtils.getDisplayTimeText((int) position));
            positionLabel.setVisibility(View.VISIBLE);

            // The max is raised first: a progress above the old max would be cut to it.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
        }
        // Reached for every non-live, non-ad status, dragging or not, so a bar disabled by an
        // earlier ad or live state is enabled again.
        seekBar.setEnabled(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so both children hold measured sizes; the child heights read
        // below come from that pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(
                TAG,
                "onMeasure() measuredWidth = "
                        + measuredWidth
                        + "\nmeasuredHeight = "
                        + measuredHeight
                        + "\npaddingLeft = "
                        + paddingLeft
                        + "\npaddingTop = "
                        + paddingTop
                        + "\npaddingRight = "
                        + paddingRight
                        + "\npaddingBottom = "
                        + paddingBottom
                        + "\nusableWidth = "
                        + (measuredWidth - paddingLeft - paddingRight)
                        + "\nusableHeight = "
                        + (measuredHeight - paddingTop - paddingBottom)
                        + "\nwidthGivenByParent = "
                        + totalWidth);

        // Measure seekbar.
        int seekbarWidth = totalWidth - paddingLeft - paddingRight;
        // The seek bar gets exactly the parent-given width minus horizontal padding, whatever the
        // inflated layout's constraints asked for.
        int seekbarWidthMeasureSpec = MeasureSpec.makeMeasureSpec(seekbarWidth, MeasureSpec.EXACTLY);

        // The height is kept at the size from super's pass and fixed with EXACTLY.
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarHeightMeasureSpec = MeasureSpec.makeMeasureSpec(seekbarHeight, MeasureSpec.EXACTLY);
        seekBar.measure(seekbarWidthMeasureSpec, seekbarHeightMeasureSpec);

        Logger.v(
                TAG,
                "onMeasure() seekbarWidth = "
                        + seekbarWidth
                        + "\nseekbarHeight = "
                        + seekbarHeight);

        // Measure position label.
        int positionLabelWidth = positionLabel.getMeasuredWidth();
        // The label is re-measured at the size super gave it, so its width reflects the text it
        // held during that pass.
        int positiionLabelMeasureSpecW = MeasureSpec.makeMeasureSpec(positionLabelWidth, MeasureSpec.EXACTLY);

        int positionLabelHeight = positionLabel.getMeasuredHeight();
        int positionLabelMeasureSpecH = MeasureSpec.makeMeasureSpec(positionLabelHeight, MeasureSpec.EXACTLY);
        positionLabel.measure(positiionLabelMeasureSpecW, positionLabelMeasureSpecH);

        Logger.v(
                TAG,
                "onMeasure() positionLabelWidth = "
                        + positionLabelWidth
                        + "\npositionLabelHeight = "
                        + positionLabelHeight);

        // Total width and height.
        int totalHeight = seekbarHeight + positionLabelHeight * 2;
        // The height leaves one label height above the bar and one below, plus vertical padding: a
        // bar of 48, a label of 20 and padding of 8 top and bottom give 48 + 40 + 16 = 104.
        totalHeight = totalHeight + paddingTop + paddingBottom;
        // The width is the spec's size whatever its mode.
        setMeasuredDimension(totalWidth, totalHeight);

        Logger.v(
                TAG,
                "onMeasure() totalWidth = "
                        + totalWidth
                        + "\ntotalHeight = "
                        + totalHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first; the two layout calls below then override the positions
        // ConstraintLayout gave the children.
        super.onLayout(changed, l, t, r, b);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(
                TAG,
                "onLayout() measuredWidth = "
                        + measuredWidth
                        + "\nmeasuredHeight = "
                        + measuredHeight
                        + "\npaddingLeft = "
                        + paddingLeft
                        + "\npaddingTop = "
                        + paddingTop
                        + "\npaddingRight = "
                        + paddingRight
                        + "\npaddingBottom = "
                        + paddingBottom
                        + "\nusableWidth = "
                        + (measuredWidth - paddingLeft - paddingRight)
                        + "\nusableHeight = "
                        + (measuredHeight - paddingTop - paddingBottom));

        // Position label.
        int positionLabelWidth = positionLabel.getMeasuredWidth();
        int positionLabelHeight = positionLabel.getMeasuredHeight();
        // The horizontal place comes from the last onProgressChanged, clamped only against the
        // bar's span, not against this view's padding.
        int positionLabelLeft = (int) positionLabelX;
        int positionLabelTop = paddingTop;
        int positionLabelRight = positionLabelLeft + positionLabelWidth;
        int positionLabelBottom = positionLabelTop + positionLabelHeight;
        positionLabel.layout(positionLabelLeft, positionLabelTop, positionLabelRight, positionLabelBottom);

        Logger.v(
                TAG,
                "onLayout() positionLabelWidth = "
                        + positionLabelWidth
                        + "\npositionLabelHeight = "
                        + positionLabelHeight
                        + "\npositionLabelLeft = "
                        + positionLabelLeft
                        + "\npositionLabelTop = "
                        + positionLabelTop
                        + "\npositionLabelRight = "
                        + positionLabelRight
                        + "\npositionLabelBottom = "
                        + positionLabelBottom);

        // SeekBar
        int seekbarWidth = seekBar.getMeasuredWidth();
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarLeft = paddingLeft;
        // The bar starts at the left padding, directly under the label's bottom edge.
        int seekbarTop = positionLabelBottom;
        int seekbarRight = seekbarLeft + seekbarWidth;
        int seekbarBottom = seekbarTop + seekbarHeight;
        seekBar.layout(seekbarLeft, seekbarTop, seekbarRight, seekbarBottom);

        Logger.v(
                TAG,
                "onLayout() seekbarWidth = "
                        + seekbarWidth
                        + "\nseekbarHeight = "
                        + seekbarHeight
                        + "\nseekbarLeft = "
                        + seekbarLeft
                        + "\nseekbarTop = "
                        + seekbarTop
                        + "\nseekbarRight = "
                        + seekbarRight
                        + "\nseekbarBottom = "
                        + seekbarBottom);
    }
}
