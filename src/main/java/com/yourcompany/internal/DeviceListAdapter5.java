/*
 * List adapter for devices that builds each row as a FrameLayout wrapping a themed
 * DeviceListItemView and reuses rows through a view holder. notifyDataSetChanged also resizes the
 * ListView. It measures a sample first row and, once the device count reaches the rounded-up
 * maxVisibleRows, caps the list height at that many rows so the remaining rows scroll.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.R;

public class DeviceListAdapter5 extends DeviceListAdapter {

    public DeviceListAdapter5(Context context, ListView listView, ArrayList<Device> availableDevices, @StyleRes int themeResId) {
        super(context, listView, availableDevices, themeResId);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        DeviceViewHolder holder;

        // A new row is built only when no recycled view is offered. The holder is stored as the
        // row's tag so that a recycled row gets its item view back without a lookup.
        if (convertView == null) {
            // Create this once. will be reused for every list item
            holder = new DeviceViewHolder();
            // Wrapping the context applies themeResId to the item view alone, not to the root
            // FrameLayout.
            holder.view = new DeviceListItemView(new ContextThemeWrapper(getContext2(), themeResId));

            // The root is a frame layout containing DeviceListItemView
            FrameLayout rootLayout = new FrameLayout(getContext2());
            rootLayout.setId(R.id.vzb_deviceListItem_rootView);
            rootLayout.addView(holder.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));

            view = rootLayout;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DeviceViewHolder) view.getTag();
        }


        // change the row contents
        holder.view.setDevice(getDevice((pos)));

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        if(getDevices().isEmpty()) {
            // No Devices found
            super.notifyDataSetChanged();
        } else {
            final View testView;
            // The sample row comes from getView with no recycled view, so it is a new row made
            // only for measuring; if there is no ListView, there is nothing to resize.
            if ((testView = getView(0, null, getListView())) == null || getListView() == null) {
                super.notifyDataSetChanged();
            } else {
                // UNSPECIFIED lets the sample row take its natural height, which is then treated
                // as the height of every row.
                testView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int rowConsumedHeight = testView.getMeasuredHeight();
                // -1 means no cap. For example, with maxVisibleRows 3.5, ceil gives 4: three
                // devices keep a wrapping height, while four or more get 3.5 row heights, which is
                // 350 px for 100 px rows.
                if (maxVisibleRows == -1 || getDevices().size() < Math.ceil(maxVisibleRows)) {
                    getListView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    getListView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    getListView().getLayoutParams().height = (int) (rowConsumedHeight * maxVisibleRows);
                }

                // Applies the new size before the rows refresh below.
                getListView().requestLayout();

                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to the adapter that created it.
     */
    public class DeviceViewHolder {
        public DeviceListItemView view;
    }
}
