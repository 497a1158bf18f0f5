package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar that shows either an indeterminate spin or position out of duration.
 */
public class BelsarioProgressSpinner extends ProgressBar {

    public BelsarioProgressSpinner(Context context) {
        this(context, null);
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows position out of duration; a duration of 0 or less shows an empty bar. */
    public void a(int position, int duration) {
        setMax(Math.max(duration, 1));
        setProgress(duration > 0 ? Math.min(Math.max(position, 0), duration) : 0);
    }
}
