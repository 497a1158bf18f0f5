/*
 * Startup check step reacting to network and discovery outcomes: it either selects the phone and
 * finishes into FinishedState, or finishes plainly while setting or clearing the cold-start flag
 * that the device picker reads.
 */
package com.yourcompany.internal;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class PhoneSelectionState extends StartupCheckTask {

    public static final long COLD_START_WINDOW_MS = 3000;

    public PhoneSelectionState(StateNode prevState) {
        super(prevState);
    }

    // --------------------------------------
    // StartupCheckTask overrides
    //

    @Override
    public void handleNoNetwork() {
        Logger.d(TAG, "onNoWifi()");
        selectPhone();
    }

    @Override
    public void handleNoDevices() {
        Logger.d(TAG, "onNoDevices");

        // Shortly after start with no devices yet, finish without selecting the phone
        if ((DeviceManager2.getInstance().getSortedDeviceCount() == 0) &&
                (BelsarioContext.getInstance().configFetchedTime != -1) &&
                (System.currentTimeMillis() - BelsarioContext.getInstance().configFetchedTime) < COLD_START_WINDOW_MS) {

            Logger.d(TAG, "Setting Deeplink cold start flag");
            FeatureFlags.getInstance().deepLinkColdStartShowEnabled = true;
            onFinish();
        } else {
            selectPhone();
        }
    }

    @Override
    public void handleDevicesFound() {
        Logger.d(TAG, "onWifiAndDevices()");

        FeatureFlags.getInstance().deepLinkColdStartShowEnabled = false;
        onFinish();
    }

    public final void selectPhone() {
        Logger.d(TAG, "Selecting phone");
        // Clearing the flag first keeps the picker from treating this as a cold start once the
        // phone is chosen.
        FeatureFlags.getInstance().deepLinkColdStartShowEnabled = false;
        ServiceLocator.getInstance().selectDevice(Device.getPhoneDevice());
        onFinish(new FinishedState(this));
    }
}
