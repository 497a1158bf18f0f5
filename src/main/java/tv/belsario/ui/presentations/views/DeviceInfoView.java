/*
 * Shows one device as a square icon followed by a column holding its name and type, in a
 * horizontal row centred vertically. setDevice fills or clears all three parts from a Device and
 * remembers it for getDevice. setScale resizes the drawn row uniformly without changing its layout
 * size.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yourcompany.internal.Device;
import com.yourcompany.internal.DeviceTypeUtils;

import tv.belsario.R;

/**
 * A device's icon beside its friendly name and type.
 */
public class DeviceInfoView extends LinearLayout {

    public final BelsarioImageView iconView;
    public final BelsarioTextView nameTextView;
    public final BelsarioTextView typeTextView;
    public Device device;

    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        // The two-argument path, which XML inflation uses, passes a theme attribute as the default
        // style, so the themed look applies unless the XML overrides it.
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One dimension sets both the icon's square size and the gap before the texts: a 48 px
        // icon gives a 12 px start margin, since the margin is a quarter of it.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.vzb_device_icon_size);
        iconView = new BelsarioImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameTextView = new BelsarioTextView(context, null, R.attr.vzb_headerTitleStyle);
        typeTextView = new BelsarioTextView(context, null, R.attr.vzb_headerSubTitleStyle);
        texts.addView(nameTextView);
        texts.addView(typeTextView);
        // Zero width with weight 1 lets the text column take all the width left after the icon, so
        // long names wrap or clip there instead of pushing the icon out.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.setMarginStart(iconSize / 4);
        addView(texts, textParams);
    }

    public void setDevice(Device device) {
        this.device = device;
        // A null device still replaces the stored device, so getDevice returns null afterwards,
        // and all three parts are emptied.
        if (device == null) {
            nameTextView.setText("");
            typeTextView.setText("");
            iconView.setImageDrawable(null);
            return;
        }
        nameTextView.setText(device.friendlyName);
        typeTextView.setText(device.getDeviceType().getLabel());
        // The icon is chosen from the whole device by DeviceTypeUtils rather than from the type
        // label shown above.
        iconView.setImageResource(DeviceTypeUtils.getIconResource(device));
    }

    public Device getDevice() {
        return device;
    }

    /** Scales the whole view about its centre. */
    public void setScale(float scale) {
        // Both axes get the same factor so the icon stays square; scaling affects drawing only, so
        // the parent keeps laying the view out at its unscaled size.
        setScaleX(scale);
        setScaleY(scale);
    }
}
