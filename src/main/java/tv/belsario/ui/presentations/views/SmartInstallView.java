/*
 * Stacks two full-width child views vertically: the device info stack on top and the action
 * controls row below, both as tall as their content. The constructor creates both children, so the
 * final fields and their getters are usable as soon as the view exists.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yourcompany.internal.DeviceInfoStackView;

/**
 * The smart install card's content: the TV with its header, and the action row.
 */
public class SmartInstallView extends LinearLayout {

    public final DeviceInfoStackView deviceInfoStackView;
    public final ActionControlsView actionControlsView;

    public SmartInstallView(Context context) {
        this(context, null);
    }

    public SmartInstallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors pass null and 0 down to here, so views built in code
     * and views inflated from XML get the same two children in the same order.
     */
    public SmartInstallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        deviceInfoStackView = new DeviceInfoStackView(context);
        addView(deviceInfoStackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        actionControlsView = new ActionControlsView(context);
        addView(actionControlsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public DeviceInfoStackView getDeviceInfoStackView() {
        return deviceInfoStackView;
    }

    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
