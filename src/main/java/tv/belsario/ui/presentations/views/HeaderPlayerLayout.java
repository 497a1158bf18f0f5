/*
 * Lays out a close button and the device being cast to in a horizontal row centred vertically. The
 * device info takes all the width left after the button. Click listeners are handed straight to
 * the two children, and setDevice forwards to the device info view.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.yourcompany.internal.Device;

import tv.belsario.R;

/**
 * The top of the full player card: a close button and the TV being cast to (tap for details).
 */
public class HeaderPlayerLayout extends LinearLayout {

    public final BelsarioImageButton closeButton;
    public final DeviceInfoView deviceInfoView;

    public HeaderPlayerLayout(Context context) {
        this(context, null);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        closeButton = new BelsarioImageButton(context);
        closeButton.setImageResource(R.drawable.vzb_ic_action_dismiss);
        // The button shows only an icon, so the content description is what screen readers
        // announce for it.
        closeButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_dismiss));
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        deviceInfoView = new DeviceInfoView(context);
        // Made clickable up front, so it takes touches and shows pressed states even before
        // setOnDeviceInfoClickListener gives it a listener.
        deviceInfoView.setClickable(true);
        // Zero width with weight 1 gives the device info the rest of the row after the button's
        // natural width.
        addView(deviceInfoView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnDeviceInfoClickListener(View.OnClickListener listener) {
        deviceInfoView.setOnClickListener(listener);
    }

    public void setDevice(Device device) {
        deviceInfoView.setDevice(device);
    }
}
