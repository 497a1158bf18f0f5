/*
 * Builds a vertical LinearLayout in code with two children: a DeviceInfoView on top and a
 * HeaderStackView below, both full width and wrap-content high. The shorter constructors chain to
 * the three-argument one with a default style attribute. The same AttributeSet reaches both
 * children, each with its own style attribute. Callers fill the children through the two getters.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceInfoView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class DeviceInfoStackView extends LinearLayout {

    public final DeviceInfoView deviceInfoView;
    public final HeaderStackView headerStackView;

    // ------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------

    public DeviceInfoStackView(Context context) {
        this(context, null);
    }

    public DeviceInfoStackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoStackViewStyle);
    }

    public DeviceInfoStackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

        // The order of the addView calls sets the vertical order, device info first and header
        // second.
        deviceInfoView = new DeviceInfoView(context, attrs, R.attr.vzb_deviceInfoViewStyle);
        addView(deviceInfoView, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        headerStackView = new HeaderStackView(context, attrs, R.attr.vzb_headerStackViewStyle);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    @NonNull
    public DeviceInfoView getDeviceInfoView() {
        return deviceInfoView;
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }


}
