/*
 * Wraps one indeterminate platform progress bar in a frame, so the spinner sits centred at its own
 * size whatever space the frame is given.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred in its area, shown while something loads.
 */
public class BelsarioLoadingSpinner extends FrameLayout {

    public final ProgressBar progressBar;

    public BelsarioLoadingSpinner(Context context) {
        this(context, null);
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The gravity in these frame params, not the frame's own gravity, is what centres the
        // spinner. Without it the spinner sits at the top-left corner.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
