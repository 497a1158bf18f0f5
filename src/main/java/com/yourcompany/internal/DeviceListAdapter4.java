/*
 * Shows discovered screen devices as list rows, where each row's icon, colors and indicators
 * reflect the device's connection state, read from ServiceLocator when the row is bound. The list
 * in devices2 is sorted with the current device moved to the top, both at construction and in
 * setDevices. notifyDataSetChanged first resizes the ListView from the measured height of row 0
 * and then lets the base adapter refresh; getView picks one DeviceViewHolder bind method per row.
 * Context and ListView are held through weak references, so the sizing helpers fall back to phone
 * and portrait defaults once the context is gone.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * Device list adapter
 */

public class DeviceListAdapter4 extends DeviceListAdapter {

    /**
     * Inner class for managing item views of the list
     */
    public class DeviceViewHolder {
        /**
         * Views are looked up once in getView and cached in the row's tag, so recycled rows skip
         * findViewById.
         */
        public ImageView iconView;
        public TextView nameText;
        public TextView typeText;
        public ImageView checkView;
        public ProgressBar loadingBar;
        /**
         * turningOnBar is shown only by bindPowerOn; the other binds set it INVISIBLE so it keeps
         * its space, while loadingBar is hidden with GONE.
         */
        public ProgressBar turningOnBar;
        public View divider;

        /**
         * Binds a selected device into the item views
         * @param device to be shown by the view
         */
        public void bindSelected(Device device) {
            // Colors are resolved on each bind from contextRef2, so binding needs the context to
            // still be alive.
            int deviceNameSelectedTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            DeviceTypeUtils.getColorResource(device));
            int deviceTypeTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_subtext_default);

            setIconResource(DeviceTypeUtils.getIconResource(device));
            nameText.setTextColor(deviceNameSelectedTextColor);
            typeText.setTextColor(deviceTypeTextColor);

            checkView.setImageResource(R.drawable.vzb_ic_checkbox);
            // mutate() gives this row its own drawable state, so the color filter does not spread
            // to other views sharing the same checkbox drawable.
            checkView.getDrawable().mutate().setColorFilter(
                    deviceNameSelectedTextColor, PorterDuff.Mode.SRC_ATOP);
            // Every bind sets both progress bars, so a recycled row never keeps indicators from
            // the state it showed before.
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Used for the device being connected: its own color on the name, an inactive-tinted
         * checkbox, and the loading spinner visible.
         */
        public void bindLoading(Device device) {
            int deviceNameSelectedTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            DeviceTypeUtils.getColorResource(device));
            int deviceTypeTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_subtext_default);
            int deviceNameInactiveTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_device_inactive_selector);

            setIconResource(DeviceTypeUtils.getIconResource(device));
            nameText.setTextColor(deviceNameSelectedTextColor);
            typeText.setTextColor(deviceTypeTextColor);

            checkView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            checkView.setColorFilter(deviceNameInactiveTextColor, PorterDuff.Mode.SRC_ATOP);
            DeviceTypeUtils.tintDrawable(contextRef2.get(), checkView.getDrawable(), deviceNameInactiveTextColor);
            loadingBar.setVisibility(View.VISIBLE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Shown while power-on runs for the pending device: name, type and power icon colors are
         * derived from the device color through DeviceTypeUtils.withAlpha, and turningOnBar is the
         * only visible indicator.
         */
        public void bindPowerOn(Device device) {
            int deviceNameSelectedTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            DeviceTypeUtils.getColorResource(device));

            setIconResource(DeviceTypeUtils.getIconResource(device));

            nameText.setTextColor(
                    DeviceTypeUtils.withAlpha(0.58, deviceNameSelectedTextColor)
            );

            typeText.setTextColor(
                    DeviceTypeUtils.withAlpha(0.58, deviceNameSelectedTextColor)
            );

            checkView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            checkView.setColorFilter(
                    DeviceTypeUtils.withAlpha(0.39, deviceNameSelectedTextColor)
            );

            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.VISIBLE);
        }

        /**
         * Default look for an available device that is not selected, loading, powering on or in
         * use.
         */
        public void bindActive(Device device) {
            int deviceNameActiveTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_device_default_active_selector);
            int deviceTypeTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_subtext_default);
            int deviceRadioSelectTintColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_device_inactive_selector);

            setIconResource(DeviceTypeUtils.getIconResource(device));
            nameText.setTextColor(deviceNameActiveTextColor);
            typeText.setTextColor(deviceTypeTextColor);

            checkView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            checkView.setColorFilter(deviceRadioSelectTintColor, PorterDuff.Mode.SRC_ATOP);
            DeviceTypeUtils.tintDrawable(contextRef2.get(), checkView.getDrawable(), deviceRadioSelectTintColor);
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * For an in-use device that cannot be powered on; name and type both take the inactive
         * color.
         */
        public void bindInactive(Device device) {
            int deviceInactiveTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_device_inactive_selector);
            setIconResource(DeviceTypeUtils.getIconResource(device));
            nameText.setTextColor(deviceInactiveTextColor);
            typeText.setTextColor(deviceInactiveTextColor);

            checkView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            checkView.setColorFilter(deviceInactiveTextColor, PorterDuff.Mode.SRC_ATOP);
            DeviceTypeUtils.tintDrawable(contextRef2.get(), checkView.getDrawable(), deviceInactiveTextColor);
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * For an in-use device that PowerOnManager reports can be powered on: shows the power icon
         * in place of the checkbox, tinted with the title color.
         */
        public void bindInactiveWithSwitch(Device device) {
            int deviceInactiveTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_device_inactive_selector);
            int titleTextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_device_inactive_with_switch_selector);
            int subtextColor =
                    ContextCompat.getColor(contextRef2.get(),
                            R.color.vzb_subtext_default);

            setIconResource(DeviceTypeUtils.getIconResource(device));
            nameText.setTextColor(titleTextColor);
            typeText.setTextColor(subtextColor);

            checkView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            checkView.setColorFilter(deviceInactiveTextColor);
            DeviceTypeUtils.tintDrawable(
                    contextRef2.get(),
                    checkView.getDrawable(),
                    titleTextColor
            );
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        public final void setIconResource(@DrawableRes int resourceId) {
            iconView.setImageResource(resourceId);
        }
    }

    /**
     * Weak references keep the adapter from holding the Context and ListView alive; each get() may
     * return null once they are collected.
     */
    public WeakReference<Context> contextRef2;
    public WeakReference<ListView> listViewRef2;
    /**
     * Rows are read from this list, which is the same list object passed in, sorted in place.
     */
    public ArrayList<Device> devices2;

    /**
     * Consulted only for in-use devices, to choose between the switch row and the plain inactive
     * row.
     */
    public PowerOnManager stateChecker;

    /**
     * Row-height multipliers for the expanded list, chosen by getHeightMultiplier.
     */
    public final float LARGE_SCALE = 4.5f;
    public final float SMALL_SCALE = 2.5f;


    public DeviceListAdapter4(Context context, ListView listView, ArrayList<Device> devices, @StyleRes int theme) {
        super(context, listView, devices, theme);
        contextRef2 = new WeakReference<>(context);
        listViewRef2 = new WeakReference<>(listView);
        // The base constructor also receives devices, but this subclass serves rows from devices2
        // through its own overrides.
        devices2 = sortWithSelectedFirst(devices);

        stateChecker = new PowerOnManager(context);
    }

    @Override
    public int getCount() {
        return devices2.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public Device getDevice(int position) {
        return devices2.get(position);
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
     * Replaces the list, re-sorts it in place, and triggers the resize in notifyDataSetChanged.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices2 = sortWithSelectedFirst(devices);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Resize the list view to fit its items
        if (BelsarioContext.getInstance().isSuspended() || devices2.isEmpty()) {
            // With no rows there is nothing to measure, and while suspended the size is left as it
            // is; only the base refresh runs.
            super.notifyDataSetChanged();
            return;
        }

        // Row 0 is built with no convertView just to measure one row's height; it is not attached
        // to the list.
        View measureView = getView(0, null, listViewRef2.get());

        // measure(0,0) passes UNSPECIFIED for both dimensions, so the row reports its natural
        // height.
        measureView.measure(0,0);
        int newHeight = measureView.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) listViewRef2.get().getLayoutParams();

        // Example: a phone in portrait with 3 devices exceeds the 2-item limit, so a measured row
        // of 100 px gives a list height of (int)(100 * 2.5) = 250, two and a half rows.
        if (shouldExpandList()) {
            // This edits the existing params object in place; the requestLayout below applies it.
            layoutParams.height = (int) (newHeight * getHeightMultiplier());
            listViewRef2.get().setPadding(0, 0, 0, 0);

        } else {
            if (hasBottomSpace()) {
                // Tablet in landscape: the list keeps its size but gets bottom padding of one row
                // height.
                listViewRef2.get().setPadding(0, 0, 0, newHeight);

            } else {
                listViewRef2.get().setPadding(0, 0, 0, 0);
                // Otherwise the list gets fresh MATCH_PARENT by WRAP_CONTENT params, dropping any
                // height set by an earlier expanded pass.
                listViewRef2.get().setLayoutParams(
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));
            }
        }

        // Queues a layout pass so the changed height or padding is applied.
        listViewRef2.get().requestLayout();
        super.notifyDataSetChanged();
    }

    /**
     * Builds a view for the data located in the list at the specified position
     * @param position               The position in the list of data that should be displayed in
     *                               the list item view
     * @param convertView            The recycled view to populate
     * @param parent                 The parent ViewGroup that is used for inflation
     * @return A view corresponding to the data at the specified position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        // ServiceLocator state is read fresh for every row, so each rebuild reflects the current
        // selection and connection state.
        Device device = devices2.get(position);

        Device pendingDevice = ServiceLocator.getInstance()
                .getPendingDevice();

        Device selectedDevice = ServiceLocator.getInstance()
                .getScreenDevice();

        Device loadingDevice = ServiceLocator.getInstance()
                .getCurrentDevice();

        DeviceConnectionManager.ConnectionState state =  ServiceLocator.getInstance()
                .getState();

        // Only a new row inflates the layout and caches its views; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vzb_layout_device_list_item, parent, false);

            holder = new DeviceViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.vzb_deviceListItem_iconView);
            holder.nameText = (TextView) convertView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
            holder.typeText = (TextView) convertView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
            holder.checkView = (ImageView) convertView.findViewById(R.id.radio_select);
            holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.device_loadingBar);
            holder.turningOnBar = (ProgressBar) convertView.findViewById(R.id.device_turningOn);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        // A recycled row may have been disabled below, so the name is re-enabled before binding.
        holder.nameText.setEnabled(true);

        holder.nameText.setText(device.friendlyName);
        // toUpperCase() here uses the default locale.
        holder.typeText.setText(device.deviceType.getLabel().toUpperCase());

        // Branches are checked in priority order, so a device matching several states gets only
        // the first: selected, then loading, then powering on, then in use, then active. Selected
        // and loading compare by identity (==), while the pending device is compared with equals.
        if (device == selectedDevice) {
            /*
             * device is selected
             */
            holder.bindSelected(device);

        } else if (device == loadingDevice) {
            /*
             * device is currently being connected
             */
            holder.bindLoading(device);

        } else if (state == DeviceConnectionManager.ConnectionState.SCREEN_POWER_ON_STARTED && device.equals(pendingDevice)) {
            // Power-on display needs both the SCREEN_POWER_ON_STARTED state and this device being
            // equal to the pending one.
            holder.bindPowerOn(device);

        } else if (device.isInUse()) {
            /*
             * device is in use
             */

            if (stateChecker.canPowerOn(device)) {
                /*
                 * Tintable power switch drawable
                 */
                holder.bindInactiveWithSwitch(device);
            } else {
                holder.bindInactive(device);
            }

            // While suspended, an in-use row's name is also disabled on top of the inactive
            // colors.
            if (BelsarioContext.getInstance().isSuspended()) {
                holder.nameText.setEnabled(false);
            }

        } else {
            holder.bindActive(device);
        }

        // Hides the divider under the last row only: with 3 devices, position 2 gives 2 + 1 == 3.
        holder.divider
                .setVisibility((position + 1) == devices2.size()
                ? View.INVISIBLE
                : View.VISIBLE
        );

        return convertView;
    }

    /**
     * Sorts the devices and moves the current device, if any, to the top.
     *
     * @param devices A list of all belsario supported devices
     * @return A list of belsario supported devices with current device at top
     */
    public ArrayList<Device> sortWithSelectedFirst(ArrayList<Device> devices) {
        // Here the current device counts as the one to move first, while getView shows
        // getScreenDevice as selected and getCurrentDevice as loading.
        Device selectedDevice =
                ServiceLocator.getInstance().getCurrentDevice();

        if (devices != null) {
            try {
                // Sorts the caller's list in place by Device's natural order; a comparison failure
                // is logged and the method carries on with the list as it stands.
                Collections.sort(devices);
            } catch (Exception e) {
                Logger.w(getClass().getSimpleName(), e.getLocalizedMessage());
            }

            if (selectedDevice != null) {
                // Removes the first entry equal to the current device and inserts the
                // ServiceLocator instance at index 0, so [A, B, C] with current B becomes [B, A,
                // C]; break ends the loop right away, since the list was changed outside the
                // iterator.
                for (Iterator<Device> iterator = devices.iterator(); iterator.hasNext();) {
                    Device device = iterator.next();
                    if (device.equals(selectedDevice)) {
                        iterator.remove();
                        devices.add(0, selectedDevice);
                        break;
                    }
                }
            }
        }
        // Returns the same list object, or null when given null.
        return devices;
    }


    /*
     * Device list dimension utils
     */

    public final boolean shouldExpandList() {
        // Expands only when there are more devices than fit, more than 4 on a tablet or 2 on a
        // phone, and only in portrait.
        boolean hasEnoughDevices = devices2.size() > 0
                && devices2.size() > getMaxVisibleItems();

        // With the context gone, portrait is assumed.
        boolean isPortrait = contextRef2.get() != null
                ? DeviceTypeUtils.isPortrait(contextRef2.get())
                : true;

        return hasEnoughDevices && isPortrait;
    }

    /**
     * Whether extra space is padded at the bottom of the list,
     * which is the case for tablets in landscape.
     *
     * @return true if there's a need to pad Space at the bottom
     */
    public final boolean hasBottomSpace() {
        // False once the context is gone.
        return contextRef2.get() != null
                ? DeviceTypeUtils.isTablet(contextRef2.get())
                 && DeviceTypeUtils.isLandscape(contextRef2.get())
                : false;
    }

    /**
     *
     * @return maximum number of visible items based on device type
     * tablet: 4
     * phone: 2
     */
    public final int getMaxVisibleItems() {
        boolean isTablet = contextRef2.get() != null
                ? DeviceTypeUtils.isTablet(contextRef2.get())
                : false;

        return isTablet ? 4 : 2;
    }

    /**
     *
     * @return multiplier of the item height for an expanded list
     * tablet: 4.5
     * phone: 2.5
     */
    public final float getHeightMultiplier() {
        // Same tablet test as getMaxVisibleItems; a cleared context counts as a phone, giving 2.5.
        boolean isTablet = contextRef2.get() != null
                ? DeviceTypeUtils.isTablet(contextRef2.get())
                : false;

        return isTablet ? LARGE_SCALE : SMALL_SCALE;
    }
}
