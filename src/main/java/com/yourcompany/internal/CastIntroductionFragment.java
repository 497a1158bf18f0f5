/*
 * Fills an introduction overlay card with texts from SettingsFacade and the sorted device list
 * from DeviceManager2, then passes a chosen device to the card's controller. Two paths lead to
 * onDeviceSelected. One is a tap on a device in the list. The other is the confirm button, which
 * picks the first entry of a freshly fetched sorted list. setDevices does nothing until
 * onViewCreated has assigned introView. A selection made while getController() returns null is
 * dropped.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.CastIntroductionView;
import tv.belsario.ui.presentations.views.DeviceListView;

public class CastIntroductionFragment extends
        OverlayFragment<CastIntroductionContract.CastIntroductionRequest> implements CastIntroductionContract.CastIntroductionCard {

    // ------------------------------------------------------------------------
    // UI widgets
    // ------------------------------------------------------------------------

    public CastIntroductionView introView;

    // ------------------------------------------------------------------------
    // UI construction
    // ------------------------------------------------------------------------

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        setOverlayLayoutId(R.layout.vzb_fragment_cast_introduction_overlay);

        SettingsFacade settings = SettingsFacade.getInstance();

        // Introduction
        introView = v.findViewById(R.id.vzb_castIntroduction_introduction_view);
        introView.getHeaderStackView().getTitleTextView().setText(settings.getPrimaryActionText());
        // BufferType.SPANNABLE makes the TextView hold its text as a Spannable, so spans on the
        // subtitle can be changed after it is set.
        introView.getHeaderStackView().getSubTitleTextView().setText(settings.getSecondaryActionText(), TextView.BufferType.SPANNABLE);

        // Devices
        introView.getDeviceListView().setOnDeviceClickListener(deviceClickListener);
        // Runs after introView is assigned, so the null check in setDevices passes and the first
        // list is shown.
        setDevices(DeviceManager2.getInstance().getSortedDevices());

        // Action controls
        TextView titleTextView = introView.getActionControlsView().getConfirmActionButton();

        // The confirm button's label comes from getTitleText, not from the primary action text
        // used for the header title.
        titleTextView.setText(settings.getTitleText());
        introView.getActionControlsView().getConfirmActionButton().setOnClickListener(confirmClickListener);
    }

    // ------------------------------------------------------------------------
    // Interface CastIntroductionCard
    // ------------------------------------------------------------------------

    @Override
    public void setDevices(List<Device> devices) {

        // Before onViewCreated the list is discarded, not stored. A caller must send it again once
        // the view exists.
        if (introView != null) {
            introView.getDeviceListView().setDevices(devices);
        }
    }

    @Override
    public String getScreenName() {
        return "CAST_INTRODUCTION_OVERLAY_CARD";
    }

    // ------------------------------------------------------------------------
    // Event handling
    // ------------------------------------------------------------------------


    public final DeviceListView.OnDeviceClickListener deviceClickListener =
            new DeviceListView.OnDeviceClickListener() {

                @Override
                public void onDeviceClick(Device device) {
                    onDeviceSelected(device);
                }
            };

    public final View.OnClickListener confirmClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list again on each click rather than using the one shown. For
                    // example, with [A, B] it selects A. With an empty list the click does
                    // nothing.
                    List<Device> devices = DeviceManager2.getInstance().getSortedDevices();
                    if (!devices.isEmpty()) {
                        Device device = devices.get(0);
                        onDeviceSelected(device);
                    }
                }
            };

    @Override
    public final void onDeviceSelected(@NonNull Device device) {

        // With no controller attached the selection is silently ignored.
        CastIntroductionContract.CastIntroductionRequest controller = getController();
        if (controller != null) {
            controller.selectDevice(device);
        }
    }

}
