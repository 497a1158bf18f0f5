package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import tv.belsario.R;
import tv.belsario.utils.Async.AsyncManager;

/**
 * Shown while the device list is still empty: a spinner and a "scanning" label for a given
 * number of seconds, after which it hides itself and runs the timeout runnable.
 */
public class BelsarioDeviceListScanningView extends LinearLayout {

    public final ProgressBar progressBar;
    public final BelsarioTextView labelTextView;
    public Runnable timeoutOnFinishedRunnable;
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            if (timeoutOnFinishedRunnable != null) {
                timeoutOnFinishedRunnable.run();
            }
        }
    };

    public BelsarioDeviceListScanningView(Context context) {
        this(context, null);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelTextView = new BelsarioTextView(context);
        labelTextView.setText(R.string.vzb_device_selection_scanning);
        addView(labelTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setTimeoutOnFinishedRunnable(Runnable runnable) {
        timeoutOnFinishedRunnable = runnable;
    }

    /** Shows the scanning state for the given number of seconds. */
    public void a(long seconds) {
        AsyncManager.cancelUIRunnable(timeoutRunnable);
        setVisibility(VISIBLE);
        AsyncManager.runOnUIDelayed(timeoutRunnable, seconds * 1000L);
    }

    /** Hides the scanning state now, without running the timeout runnable. */
    public void a() {
        AsyncManager.cancelUIRunnable(timeoutRunnable);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        AsyncManager.cancelUIRunnable(timeoutRunnable);
        super.onDetachedFromWindow();
    }
}
