/*
 * Adapter that hands construction and change notification straight to DeviceListAdapter4, adding
 * no behavior of its own.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

public class DeviceListAdapter3 extends DeviceListAdapter4 {
    public DeviceListAdapter3(Context context, ListView listView, ArrayList<Device> itemList, @StyleRes int styleResource) {
        super(context, listView, itemList, styleResource);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
