/*
 * Shows three text lines stacked vertically: the video title, its subtitle and a line naming the
 * device being cast to. The title uses the header title style and the two lines below it share the
 * subtitle style. Each setter changes only its own line.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yourcompany.internal.Device;

import tv.belsario.R;

/**
 * The bottom of the full player card: the video's title and subtitle and the TV it plays on.
 */
public class FooterPlayerLayout extends LinearLayout {

    public final BelsarioTextView titleTextView;
    public final BelsarioTextView subTitleTextView;
    public final BelsarioTextView deviceTextView;

    public FooterPlayerLayout(Context context) {
        this(context, null);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleTextView = new BelsarioTextView(context, null, R.attr.vzb_headerTitleStyle);
        subTitleTextView = new BelsarioTextView(context, null, R.attr.vzb_headerSubTitleStyle);
        deviceTextView = new BelsarioTextView(context, null, R.attr.vzb_headerSubTitleStyle);
        addView(titleTextView);
        addView(subTitleTextView);
        addView(deviceTextView);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleTextView.setText(subTitle);
    }

    public void setDevice(Device device) {
        // A null device empties the line; otherwise the device's friendly name is the single
        // format argument of the string resource.
        deviceTextView.setText(device == null ? ""
                : getResources().getString(R.string.belsario_casting_to, device.friendlyName));
    }
}
