/*
 * Stacks a no-devices message above a retry button, centred horizontally, with both texts set from
 * string resources when the view is built. The retry tap goes only to the listener passed to
 * setOnButtonClickListener; the view itself does nothing else when the button is tapped.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tv.belsario.R;

/**
 * Shown by the device selection card when no TV was found: a message and a button to try again.
 */
public class BelsarioDeviceSelectionErrorView extends LinearLayout {

    public final BelsarioTextView messageTextView;
    public final BelsarioButton button;

    public BelsarioDeviceSelectionErrorView(Context context) {
        this(context, null);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        messageTextView = new BelsarioTextView(context);
        messageTextView.setText(R.string.vzb_device_selection_no_devices);
        addView(messageTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button = new BelsarioButton(context);
        button.setText(R.string.vzb_retry);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A button holds a single click listener, so a later call replaces the earlier one. Passing
     * null removes it, and the button then does nothing when tapped.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
