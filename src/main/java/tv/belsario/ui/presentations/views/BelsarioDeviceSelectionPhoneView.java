/*
 * A clickable horizontal row with a label that takes the spare width and a check image at the end,
 * whose picture follows the checked flag. Clicking the row does not toggle the flag; callers set
 * it with setChecked.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import tv.belsario.R;

/**
 * The "this phone" choice of the device selection card, with a check box showing whether it is
 * the chosen one.
 */
public class BelsarioDeviceSelectionPhoneView extends LinearLayout {

    public final BelsarioTextView labelTextView;
    public final BelsarioImageView checkView;
    public boolean checked;

    public BelsarioDeviceSelectionPhoneView(Context context) {
        this(context, null);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        labelTextView = new BelsarioTextView(context);
        labelTextView.setText(R.string.vzb_device_selection_this_phone);
        // Width 0 with weight 1 lets the label fill whatever the check image leaves, which pushes
        // the image to the row's end.
        addView(labelTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        checkView = new BelsarioImageView(context);
        addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shows the inactive box from the start; without this call the image would stay empty
        // until the first setChecked.
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The flag and the image change together, so isChecked matches what is drawn as long as
        // the field is only written here.
        checkView.setImageResource(checked ? R.drawable.vzb_ic_checkbox : R.drawable.vzb_ic_checkbox_inactive);
    }

    public boolean isChecked() {
        return checked;
    }
}
