/*
 * First check of a state flow, run once on start. It tests in order: local network, an already
 * autoselected device, then the count of discovered devices. With no network or no devices, it
 * selects the phone and finishes into a FinishedState; otherwise it finishes through plain
 * onFinish. The network test comes first, so even an autoselected device falls back to the phone
 * when offline. The handle methods are overridable hooks.
 */
package com.yourcompany.internal;

import tv.belsario.environment.Environment;

public class StartupCheckTask extends BaseState {


    public StartupCheckTask(StateNode parent) {
        super(parent);
    }


    @Override
    public boolean start() {
        // Returns false only when the base state refuses to start. Every other path returns true.
        if (!super.start()) {
            return false;
        }

        //check if the device is connected to local network
        if (!Environment.isConnectedToLocalNetwork()) {
            handleNoNetwork();
            return true;
        }

        // finish at once if the selection is already resolved
        if (UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().getAutoselectedDevice() != null) {
            onFinish();
            return true;
        }

        //check if any devices are discovered
        if (DeviceManager2.getInstance().getSortedDeviceCount() == 0) {
            // A count of 0 means no discovered device to offer, so the phone default is used.
            handleNoDevices();
            return true;
        }
        handleDevicesFound();

        return true;

    }

    public void handleNoDevices() {
        finishWithDefaultAction();
    }

    public void handleNoNetwork() {
        finishWithDefaultAction();
    }

    public void handleDevicesFound() {
        onFinish();
    }

    public final void finishWithDefaultAction() {
        // The phone is selected before finishing, so the selection is already in place when
        // onFinish runs.
        ServiceLocator.getInstance().selectDevice(Device.getPhoneDevice());
        onFinish(new FinishedState(this));
    }
}
