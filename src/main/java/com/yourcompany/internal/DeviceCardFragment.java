/*
 * Shows the current device and its connection state in a card and lets the user end the session.
 * onViewCreated binds the status view and its disconnect button, and onResume fills the view from
 * the ServiceLocator singleton. A disconnect click is forwarded to the controller's onSessionEnd,
 * while this fragment's own onSessionEnd re-reads the state into the view.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.DeviceStatusView;

public class DeviceCardFragment extends BaseFragment<SessionCallbacks.SessionCallback> implements SessionCallbacks.SessionCallbackSource {

    public DeviceStatusView deviceStatusView;

    public View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getController can return null, and then a click does nothing.
            SessionCallbacks.SessionCallback controller = getController();
            if (controller != null) {
                controller.onSessionEnd();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceStatusView = view.findViewById(R.id.deviceCard_device_status);
        deviceStatusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // There is no null check here; this relies on onViewCreated having assigned
        // deviceStatusView before onResume runs.
        deviceStatusView.setDevice(ServiceLocator.getInstance().getCurrentDevice());
        deviceStatusView.setState(ServiceLocator.getInstance().getState());
    }

    @Override
    public void onSessionEnd() {
        // refresh the status view with the current state
        if (deviceStatusView != null) {
            deviceStatusView.setState(ServiceLocator.getInstance().getState());
        }
    }
}
