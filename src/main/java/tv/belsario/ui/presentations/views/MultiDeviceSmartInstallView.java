/*
 * Stacks a header above a device list, each full width and as tall as its content. Both are built
 * once in the widest constructor and exposed as fields and getters, so callers set titles and
 * devices through getDeviceListView after construction.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The multi-device smart install card's content: a header above the TVs to install on.
 */
public class MultiDeviceSmartInstallView extends LinearLayout {

    public final HeaderStackView headerStackView;
    public final DeviceListView deviceListView;

    public MultiDeviceSmartInstallView(Context context) {
        this(context, null);
    }

    public MultiDeviceSmartInstallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDeviceSmartInstallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        headerStackView = new HeaderStackView(context);
        addView(headerStackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The device list holds its own header as well, so this view shows this header above the
        // list's own one.
        deviceListView = new DeviceListView(context);
        addView(deviceListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    public DeviceListView getDeviceListView() {
        return deviceListView;
    }
}
