/*
 * Overlay card shown while a scan for devices runs. Once its view exists, it tells the controller
 * to start scanning and fills the header and button with texts from SettingsFacade. It also routes
 * the confirm button to the controller's onRetry. Both controller calls are skipped whenever
 * getController returns null.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.FindingDeviceView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class FindingDeviceFragment extends OverlayFragment<DeviceSelectionCard2.FindingDeviceRequest> implements DeviceSelectionCard2.FindingDeviceCard {

    public final String simpleName = this.getClass().getSimpleName();
    public FindingDeviceView findingDeviceView;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // notifyShown runs right after the base setup, before the layout id is set and the texts
        // are filled, so scanning starts even if a later view lookup throws.
        notifyShown();

        setOverlayLayoutId(R.layout.vzb_fragment_finding_device_overlay);

        // Set texts
        SettingsFacade castStrings = SettingsFacade.getInstance();

        // The cast expects the view with this id to be a FindingDeviceView.
        findingDeviceView = (FindingDeviceView) view.findViewById(R.id.vzb_finding_device_view);
        HeaderStackView headerStackView = findingDeviceView.getHeaderStackView();
        headerStackView.getTitleTextView().setText(castStrings.getTapToTvText());
        headerStackView.getSubTitleTextView().setText(castStrings.getSearchingText());

        ActionControlsView actionControlsView = findingDeviceView.getActionControlsView();
        TextView button2 = actionControlsView.getConfirmActionButton();
        button2.setText(castStrings.getPlayOnPhoneText());
        // Uses the shared clickListener field, which only forwards to onActionClicked.
        button2.setOnClickListener(clickListener);
    }

    @Override
    public String getScreenName() {
        return "FINDING_DEVICE_OVERLAY_CARD";
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClicked();
        }
    };

    public final void onActionClicked() {
        DeviceSelectionCard2.FindingDeviceRequest controller = getController();
        if (controller != null) {
            controller.onRetry();
        }
    }

    public final void notifyShown() {
        DeviceSelectionCard2.FindingDeviceRequest controller = getController();
        if (controller != null) {
            controller.setScanning(true);
        }
    }
}
