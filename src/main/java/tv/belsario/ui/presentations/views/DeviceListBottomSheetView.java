package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yourcompany.internal.Device;

import java.util.List;

/**
 * A bottom sheet frame whose content holds a device list: it passes devices to that list and
 * sizes its help button.
 */
public class DeviceListBottomSheetView extends BottomSheetLayout {

    public DeviceListBottomSheetView(Context context) {
        super(context);
    }

    public DeviceListBottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceListBottomSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The device list in the sheet's content, or null when the content has none. */
    public DeviceListView getDeviceListView() {
        return findDeviceList(sheet);
    }

    public void setDevices(List<Device> devices) {
        DeviceListView list = getDeviceListView();
        if (list != null) {
            list.setDevices(devices);
        }
    }

    /** Sets the help button's height in pixels; 0 takes it out of the sheet. */
    public void setHelpButtonHeight(int height) {
        DeviceListView list = getDeviceListView();
        if (list != null) {
            ViewGroup.LayoutParams params = list.getHelpButton().getLayoutParams();
            params.height = height;
            list.getHelpButton().setLayoutParams(params);
            if (height == 0) {
                list.getHelpButton().setVisibility(GONE);
            }
        }
    }

    private static DeviceListView findDeviceList(View view) {
        if (view instanceof DeviceListView) {
            return (DeviceListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DeviceListView found = findDeviceList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
