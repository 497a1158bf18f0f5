/*
 * Builds a vertical stack of a header, a device list and an action row in code rather than from a
 * layout file. All three children are created once in the widest constructor, which the two
 * shorter constructors reach by chaining. They are exposed both as final fields and through
 * getters, so callers fill in titles, devices and actions after construction.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The cast introduction card's content: a header, the devices found and the action row.
 */
public class CastIntroductionView extends LinearLayout {

    public final HeaderStackView headerStackView;
    public final DeviceListView deviceListView;
    public final ActionControlsView actionControlsView;

    public CastIntroductionView(Context context) {
        this(context, null);
    }

    public CastIntroductionView(Context context, AttributeSet attrs) {
        // A default style attribute of 0 means no theme style is looked up for this view when it
        // is built through the one- or two-argument constructor.
        this(context, attrs, 0);
    }

    public CastIntroductionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Children are added top to bottom, so the order of these addView calls is the order on
        // screen; each fills the width and takes its content's height.
        headerStackView = new HeaderStackView(context);
        addView(headerStackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        deviceListView = new DeviceListView(context);
        addView(deviceListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        actionControlsView = new ActionControlsView(context);
        addView(actionControlsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    public DeviceListView getDeviceListView() {
        return deviceListView;
    }

    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
