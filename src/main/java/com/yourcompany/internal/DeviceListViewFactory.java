/*
 * Chooses the device list adapter: the global layouts config's CHROMECAST workflow takes
 * precedence and gets DeviceListAdapter5, otherwise tablets get DeviceListAdapter3 and all other
 * devices DeviceListAdapter2, each built from the same arguments.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.api.LayoutsConfig;

public class DeviceListViewFactory {

    public static DeviceListAdapter createListAdapter(Context context, ListView listView, ArrayList<Device> deviceArrayList, @StyleRes int theme) {

        // Computed up front but only consulted when the workflow type is not CHROMECAST.
        boolean isTablet = DeviceTypeUtils.isTablet(context);

        LayoutsConfig.WorkflowType workflowType = UiConfigManager.getLayoutsConfig().getWorkflowType();
        if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)){
            return new DeviceListAdapter5(context, listView, deviceArrayList, theme);
        } else if (isTablet){

            return new DeviceListAdapter3(context, listView, deviceArrayList, theme);
        } else {
            return new DeviceListAdapter2(context, listView, deviceArrayList, theme);
        }
    }
}
