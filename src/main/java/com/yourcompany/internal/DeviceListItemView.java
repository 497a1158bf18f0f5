/*
 * Renders one device row. The constructor inflates the row layout and looks up the accessory
 * views, then reads styled attributes that set the two accessory flags and build the
 * DeviceInfoView inside the root layout. setDevice then picks a single accessory state from the
 * ServiceLocator's connection state. Each show method sets the icon and both progress bars
 * together, so a reused row never keeps a bar from an earlier state.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.List;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceInfoView;

/**
 * This class is a custom view for an item in a list of devices.
 */
public class DeviceListItemView extends FrameLayout {
    public final LinearLayout rootLayout;
    /**
     * Assigned only by initDeviceInfoView, which runs only when the deviceInfoViewStyle attribute
     * is present; setDevice dereferences it.
     */
    public DeviceInfoView deviceInfoView;
    public ViewGroup accessoryContainer;
    public ImageView accessoryIcon;

    public ProgressBar loadingBar;
    public ProgressBar turningOnBar;
    /**
     * Both flags stay false unless set in XML or a style, because the attribute loop visits only
     * attributes that carry a value, so the defaults passed to getBoolean never apply to absent
     * attributes.
     */
    public boolean showAccessory;
    public boolean showFirstInListAccessory;

    public DeviceListItemView(Context context) {
        this(context, null);
    }

    public DeviceListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vzb_view_device_list_item, this);

        rootLayout = findViewById(R.id.deviceListItem_rootView);
        accessoryContainer = findViewById(R.id.deviceListItem_accessory);
        accessoryIcon = findViewById(R.id.deviceListItem_accessory_icon);
        loadingBar = findViewById(R.id.deviceListItem_loadingBar);
        turningOnBar = findViewById(R.id.deviceListItem_turningOn);

        // Runs last so that the views looked up above exist; initDeviceInfoView adds its view to
        // rootLayout.
        applyStyleAttributes(context, attrs, defStyleAttr, 0);
    }

    public void setDevice(Device device) {
        if (device == null) {
            return;
        }
        deviceInfoView.setDevice(device);

        // This is only the base visibility; the first-in-list case below forces it visible even
        // when showAccessory is false.
        accessoryContainer.setVisibility(showAccessory ? VISIBLE : GONE);

        // Takes priority over every connection state: the top device in the sorted list shows a
        // checkmark.
        if(showFirstInListAccessory && isFirstInList(device)) {
            accessoryContainer.setVisibility(VISIBLE);
            showCheckmark();
            return;
        }

        // The remaining checks run in a fixed priority: connected, then connecting, then screen
        // power-on for this pending device, then powered on, then off. Comparisons are by
        // reference, so a different Device object describing the same TV does not match.
        boolean isDeviceConnected = (ServiceLocator.getInstance().getConnectedDevice() == device);
        if (isDeviceConnected) {
            // Show TVs selection indicator
            showCheckbox();

        } else {
            // TV is not connected, check if a connection to this device is in progress
            boolean isDeviceConnecting = (ServiceLocator.getInstance().getCurrentDevice() == device);
            if (isDeviceConnecting) {
                showLoading();

            } else {
                // TV is not connected, check - is power on procedure needed?
                boolean isScreenPowerOnInProgress =
                        (ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.SCREEN_POWER_ON_STARTED)
                        && (ServiceLocator.getInstance().getPendingDevice() == device);
                // Both conditions are needed, because the global state alone would mark every row
                // as turning on.
                if (isScreenPowerOnInProgress) {
                    showTurningOn();

                } else {
                    // Does not need power on - show default inactive state
                    if (!device.isOff()) {
                        showInactive();

                    } else {
                        // Show power on icon or message
                        boolean isPowerOnSupported = new PowerOnManager(getContext()).canPowerOn(device);
                        // An off device shows the power-on icon when PowerOnManager can wake it,
                        // and the inactive checkbox otherwise.
                        setOff(isPowerOnSupported);
                    }
                }
            }
        }
    }

    private void setOff(boolean powerOnSupported) {
        if (powerOnSupported) {
            accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        } else {
            accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        }
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    public final void applyStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Values resolve from attrs first, then from defStyleAttr in the theme, then from
        // defStyleRes; the TypedArray is recycled once the loop has finished.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBDeviceListItemView,
                defStyleAttr,
                defStyleRes
        );

        for (int i = 0, size = a.getIndexCount(); i < size; ++i) {
            int attributeId = a.getIndex(i);

            if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == attributeId) {
                showAccessory = a.getBoolean(attributeId, true);
            } else if (R.styleable.VZBDeviceListItemView_vzb_showFirstInListAccessory == attributeId) {
                showFirstInListAccessory = a.getBoolean(attributeId, false);
            } else if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == attributeId) {
                // List item style is not applied here

            } else if (R.styleable.VZBDeviceListItemView_vzb_deviceInfoViewStyle == attributeId) {
                initDeviceInfoView(attributeId, attrs, defStyleAttr);
            }
        }
        a.recycle();

        ViewStyleApplier.apply(this, attrs, defStyleAttr, defStyleRes);
    }

    public final void initDeviceInfoView(int attr, AttributeSet attrs, int defStyleAttr) {
        // Resolves the style resource named by the attribute and wraps the context with it, so the
        // DeviceInfoView takes its styling from that theme overlay.
        int deviceListItemStyleId = StyleResolver.getStyleResourceId(attr, getContext(), attrs, R.styleable.VZBDeviceListItemView, defStyleAttr);
        Context styledContext = new ContextThemeWrapper(getContext(), deviceListItemStyleId);

        deviceInfoView = new DeviceInfoView(styledContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // Index 0 puts it before every child inflated from the layout, and weight 1 gives it the
        // layout's spare space.
        rootLayout.addView(deviceInfoView, 0, layoutParams);
    }

    public final boolean isFirstInList(@NonNull Device device) {
        List<Device> sortedDevices = DeviceManager2.getInstance().getSortedDevices();
        Device deviceInList = sortedDevices.isEmpty() ? null : sortedDevices.get(0);
        // An empty list gives null, so equals returns false and no row counts as first; this check
        // uses equals, unlike the reference checks in setDevice.
        return device.equals(deviceInList);
    }

    public final void showCheckmark() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkmark);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    public final void showCheckbox() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    public final void showLoading() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(VISIBLE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    /**
     * In every other state turningOnBar is hidden with INVISIBLE, which keeps its layout space,
     * while loadingBar uses GONE.
     */
    public final void showTurningOn() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(VISIBLE);
    }

    public final void showInactive() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }
}
