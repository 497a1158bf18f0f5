/*
 * Adds no behaviour of its own: its one constructor passes the context, list view, device list and
 * theme resource straight to DeviceListAdapter4.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

public class DeviceListAdapter2 extends DeviceListAdapter4 {

	public DeviceListAdapter2(Context context, ListView deviceListView, ArrayList<Device> availableDevices,
							  @StyleRes int adapterThemeId) {
		super(context, deviceListView, availableDevices, adapterThemeId);
	}
}
