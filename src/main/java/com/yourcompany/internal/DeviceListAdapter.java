package com.yourcompany.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.belsario.utils.Logger;

/**
 * Adapter to use for the device list View
 */
public abstract class DeviceListAdapter extends BaseAdapter {
    /**
     * Sentinel for maxVisibleRows meaning no row limit has been set.
     */
    public static final float UNSET_VALUE = -1;

    /**
     * Weak references keep the adapter from holding the context and list view alive. getContext2
     * and getListView return null once they are collected.
     */
    public WeakReference<Context> contextRef;
    public WeakReference<ListView> listViewRef;
    @StyleRes
    public int themeResId;
    public List<Device> devices;
    public float maxVisibleRows = UNSET_VALUE;

    /**
     * Construct a new DeviceListAdapter
     *
     * @param context    The current context.
     * @param listView   The device list view
     * @param devices    The list devices.
     * @param themeResId theme resource id.
     */
    public DeviceListAdapter(Context context, ListView listView, ArrayList<Device> devices,
                      @StyleRes int themeResId) {
        this.contextRef = new WeakReference<>(context);
        this.listViewRef = new WeakReference<>(listView);
        // The given list is sorted in place and kept, not copied, so the caller's list is
        // reordered too.
        this.devices = sortWithSelectedFirst(devices);
        this.themeResId = themeResId;
    }

    /**
     * Update the contents of the device list.
     */
    public void setDevices(List<Device> devices) {
        this.devices = sortWithSelectedFirst(devices);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        return convertView;
    }

    // Standard adapter methods
    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * Returns the device for the specified index
     *
     * @param position index of the device to return
     * @return The device if found, {@code null} otherwise
     */
    public Device getDevice(int position) {
        // A position past the end returns null instead of throwing.
        if (position >= devices.size()) {
            return null;
        }

        return devices.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * This is the maximum number of rows that you would want the adapter to "fully" render inside
     * the view. For portions beyond this value, you can provide a partially rendered view as an
     * indicator that the user need to scroll to negotiate those. For example, you can limit the adapter
     * to render just the 4 rows and then partially render the 5th row to show it is scrollable.
     */
    public void setMaxVisibleRows(float maxVisibleRows) {
        this.maxVisibleRows = maxVisibleRows;
        notifyDataSetChanged();
    }

    public Context getContext2() {
        return contextRef.get() != null ? contextRef.get() : null;
    }

    public ListView getListView() {
        return listViewRef.get() != null ? listViewRef.get() : null;
    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Returns sorted a list of {@link Device} objects with selected devices
     * listed as first elements.
     * <p>
     * Sorting of the list is done by Device.compareTo(Device) method.
     * <p>
     * If there is a current selected device, it is moved to be first element of the list
     * if present in the list.
     */

    public List<Device> sortWithSelectedFirst(List<Device> devices) {
        // The current device is read once, before sorting, and is the instance placed at the
        // front.
        Device currentDevice = ServiceLocator.getInstance().getCurrentDevice();

        if (devices != null) {

            // sort list
            try {
                // A failed sort is only logged. The list keeps whatever order the sort left, and
                // the selected device is still moved to the front.
                Collections.sort(devices);
            } catch (Exception e) {
                Logger.w(DeviceListAdapter.this.getClass().getSimpleName(), e.getLocalizedMessage());
            }

            // move selected devices to the first item of the list
            if (currentDevice != null) {
                for (Iterator<Device> dvc = devices.iterator(); dvc.hasNext(); ) {
                    // Matching uses equals. The list entry is replaced by the currentDevice
                    // instance itself.
                    if (dvc.next().equals(currentDevice)) {
                        // remove device from the current position
                        dvc.remove();
                        // and insert to the first element
                        devices.add(0, currentDevice);
                        // Required: the list was changed through add after the iterator's remove,
                        // so advancing the iterator again would throw
                        // ConcurrentModificationException. Only the first match is moved.
                        break;
                    }
                }
            }
        }

        // Returns the same list object, or null for null input.
        return devices;
    }
}
