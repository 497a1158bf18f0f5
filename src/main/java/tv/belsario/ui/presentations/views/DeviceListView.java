/*
 * Lists devices as tappable rows in a scroll view between a header and a hidden help button.
 * setDevices copies the caller's list and bindRows rebuilds every row from that copy, appending
 * the phone entry when enabled. Each row forwards taps to whichever listener is set at tap time.
 * onMeasure then caps the scroll view's height at maxNumberOfVisibleRow rows, so longer lists
 * scroll.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.yourcompany.internal.Device;
import com.yourcompany.internal.DeviceListItemView;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;

/**
 * A titled list of devices to pick from, optionally with this phone as the last choice, and a
 * help button under it. The list shows at most a given (possibly fractional) number of rows
 * before it scrolls.
 */
public class DeviceListView extends LinearLayout {

    /** Told when the user picks a device. */
    public interface OnDeviceClickListener {
        void onDeviceClick(Device device);
    }

    /**
     * Sentinel for no row limit; onMeasure ignores any limit of zero or below.
     */
    public static final float UNSET_VALUE = -1;

    public final HeaderStackView headerStackView;
    public final ScrollView scrollView;
    public final LinearLayout rowsContainer;
    public final BelsarioButton helpButton;
    /**
     * Owned copy of the caller's devices, refilled in place by setDevices. getDevices hands out
     * this live list, so edits made through it show only after the next bindRows.
     */
    public final List<Device> devices = new ArrayList<>();
    /**
     * Read when a row is tapped, not when rows are bound, so a listener set or replaced after
     * bindRows still gets the taps.
     */
    public OnDeviceClickListener onDeviceClickListener;
    public boolean showPhoneAsOption;
    public float maxNumberOfVisibleRow = UNSET_VALUE;

    public DeviceListView(Context context) {
        this(context, null);
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        headerStackView = new HeaderStackView(context);
        addView(headerStackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = new ScrollView(context);
        rowsContainer = new LinearLayout(context);
        rowsContainer.setOrientation(VERTICAL);
        // The rows container wraps its content inside the scroll view, so its full height can
        // exceed the scroll view's and be scrolled.
        scrollView.addView(rowsContainer, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        helpButton = new BelsarioButton(context);
        // GONE rather than INVISIBLE, so the hidden button takes no space below the list.
        helpButton.setVisibility(GONE);
        addView(helpButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(CharSequence title) {
        headerStackView.setTitleTextView(title);
    }

    public void setSubTitleText(CharSequence subTitle) {
        headerStackView.setSubTitleTextView(subTitle);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        onDeviceClickListener = listener;
    }

    public void setShowPhoneAsOption(boolean show) {
        // Rows are rebuilt only when the flag really changes, so repeating the same value costs
        // nothing.
        if (showPhoneAsOption != show) {
            showPhoneAsOption = show;
            bindRows();
        }
    }

    public void setMaxNumberOfVisibleRow(float rows) {
        // Only a new layout is requested; the limit takes effect in onMeasure, so the rows
        // themselves need no rebuild.
        maxNumberOfVisibleRow = rows;
        requestLayout();
    }

    public Button getHelpButton() {
        return helpButton;
    }

    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    /** Replaces the listed devices. */
    public void setDevices(List<Device> newDevices) {
        devices.clear();
        // A null list leaves the devices empty, so bindRows shows no rows, or only the phone row
        // when that option is on.
        if (newDevices != null) {
            devices.addAll(newDevices);
        }
        bindRows();
    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Hides the scroll view with all its rows but keeps the devices; showDevices brings the same
     * rows back without a rebind.
     */
    public void showNoDevices() {
        scrollView.setVisibility(GONE);
    }

    public void showDevices() {
        scrollView.setVisibility(VISIBLE);
    }

    public final void bindRows() {
        // Rows are built from a copy, so adding the phone entry never changes the stored devices
        // or what getDevices returns.
        List<Device> shown = new ArrayList<>(devices);
        Device phone = Device.getPhoneDevice();
        // The phone goes last, and only when the option is on, a phone device exists and contains
        // finds no equal device already in the list.
        if (showPhoneAsOption && phone != null && !shown.contains(phone)) {
            shown.add(phone);
        }
        // All old rows are dropped and new row views made each time; no row view is reused between
        // binds.
        rowsContainer.removeAllViews();
        for (final Device device : shown) {
            DeviceListItemView row = new DeviceListItemView(getContext());
            row.setDevice(device);
            row.setClickable(true);
            row.setBackgroundResource(R.drawable.vzb_list_item_background);
            // Each listener captures its own loop device, so a tap reports the device of the row
            // that was tapped.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeviceClickListener != null) {
                        onDeviceClickListener.onDeviceClick(device);
                    }
                }
            });
            rowsContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Measures twice when the list is too long: first with the scroll view wrapping all rows to
     * learn a row's height, then with the scroll view cut to that height times the limit. With 96
     * px rows, a limit of 2.5 and 5 rows the height becomes 240 px, showing half of the third row;
     * with 2 rows the first pass stands. Resetting to wrap content first keeps a cap from an
     * earlier pass from shrinking the rows' measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ((LayoutParams) scrollView.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The count includes the phone row when bindRows added it.
        int rows = rowsContainer.getChildCount();
        if (maxNumberOfVisibleRow > 0 && rows > maxNumberOfVisibleRow) {
            // Rows are of one height; a fractional limit shows part of the next row as a hint
            // that the list scrolls.
            int rowHeight = rowsContainer.getChildAt(0).getMeasuredHeight();
            ((LayoutParams) scrollView.getLayoutParams()).height = (int) (rowHeight * maxNumberOfVisibleRow);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
