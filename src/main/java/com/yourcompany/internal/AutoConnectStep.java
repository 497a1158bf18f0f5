/*
 * Runs a walkthrough step first, then decides how to connect. It starts FirstRunStep as a child,
 * and when that child reports finished it either finishes at once, if a device is connected and a
 * video is current, or hands over to AutoSelectStep. Before that hand-over it pins the selection
 * to the only listed device when exactly one exists. Any other finished child ends this step.
 */
package com.yourcompany.internal;

import java.util.ArrayList;

public class AutoConnectStep extends ResumableSession {

    public AutoConnectStep(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode topmostState) {

        if (!super.start(topmostState)) {
            return false;
        }

        // The only child started here; its completion is what checkChildFinished reacts to.
        startChild(FirstRunStep.class);

        return true;
    }

    @Override
    public boolean checkChildFinished(StateNode child) {

        if (!super.checkChildFinished(child)) {
            return false;
        }

        if (child instanceof FirstRunStep) {

            connectOrSelectDevice();
        } else {

            onFinish();
        }

        return true;
    }

    public final void connectOrSelectDevice() {

        Device connectedDevice = ServiceLocator.getInstance().getConnectedDevice();

        if (connectedDevice != null && VideoSessionManager.getInstance().getCurrentVideo() != null) {
            // already connected
            onFinish(new FinishedState(this));
        } else {
            ArrayList<Device> devices = DeviceManager2.getInstance().getSortedDevices();
            int deviceCount = devices.size();

            // With exactly one sorted device, the selection is reset and limited to a specific
            // instance. The device itself is set only when nothing is connected. With zero or
            // several devices the selection is left untouched.
            if (deviceCount == 1) {
                UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().reset().setPolicy(DeviceSelectionPolicy.Policy.SpecificDeviceInstance, false);
                if (connectedDevice == null) {
                    UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().setSpecificDevice(devices.get(0));
                }
            }

            onFinish(new AutoSelectStep(this));
        }

    }
}
