/*
 * Drives device selection as a resumable session. It first starts a smart-notification child or a
 * startup check, depending on the entry point's play options. When that child finishes with no
 * next state, the flow moves on: the notification step leads to the startup check, and the startup
 * check leads to device resolution. A child that hands back a UserAuthWorkflowState ends this
 * state with it. resolveDevice ends the session in AlreadySelectedState, NoDeviceState or
 * UserAuthWorkflowState.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Logger;

public class DeviceSelectionState extends ResumableSession {

    public static int selectionCount;

    public DeviceSelectionState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode prevState) {

        if (!super.start(prevState))
            return false;

        // Only the play options' isFromSmartNotification flag picks the first child; every other
        // entry goes straight to the startup check.
        if (UiConfigManager.getWorkflowManager().getEntryPointState(this).getPlayOptions().isFromSmartNotification) {
            startChild(SmartNotificationState.class);
        } else {
            startChild(StartupCheckTask.class);
        }
        return true;
    }

    @Override
    public boolean checkChildFinished(StateNode nextState) {

        if (!super.checkChildFinished(nextState))
            return false;

        Logger.d(TAG, "onChildFinished nextState = " + nextState);

        // A null nextState means the child finished without choosing a next state, so the flow
        // continues in order. Any nextState other than UserAuthWorkflowState falls through to the
        // final return true and does nothing.
        if (child instanceof SmartNotificationState) {
            if (nextState == null) {
                startChild(StartupCheckTask.class);
                return true;
            } else if (nextState instanceof UserAuthWorkflowState) {
                this.onFinish(nextState);
                return true;
            }
        }

        if (child instanceof StartupCheckTask) {
            if (nextState == null) {
                resolveDevice();
                return true;
            } else if (nextState instanceof UserAuthWorkflowState) {
                this.onFinish(nextState);
                return true;
            }
        }

        return true;
    }

    /*
      Get a target device. Decide appropriate next State after
      resolving target device.
     */
    public final void resolveDevice() {

        SmartPlayChecker resolver = new SmartPlayChecker();
        resolver.setOptions(UiConfigManager.getWorkflowManager().getEntryPointState(this).getPlayOptions());
        Device targetDevice = resolver.checkTargetDeviceNow();

        // If device already selected, don't need to do anything else
        Device selectedDevice = ServiceLocator.getInstance().getCurrentDevice();
        // A selected device that is not the phone wins over whatever the resolver found, so
        // targetDevice is only used when nothing or the phone is selected.
        if (selectedDevice != null && selectedDevice != Device.getPhoneDevice()) {
            Logger.v(TAG, "Device already selected, finishing state");
            onFinish(new AlreadySelectedState(this));
        } else if (targetDevice == null) {
            // With no target, the current connection is dropped before finishing in NoDeviceState.
            ServiceLocator.getInstance().disconnect();
            onFinish(new NoDeviceState(this));
        } else if (targetDevice == Device.getPhoneDevice()) {
            if (!SettingsFacade.getInstance().isCustomTheme()) {
                Logger.w(TAG, "SmartPlayManager shouldn't be playing on phone when smart play short-cut is enabled!");
            }
            ServiceLocator.getInstance().selectDevice(Device.getPhoneDevice());
            onFinish(new UserAuthWorkflowState(this));
        } else {
            onFinish(new UserAuthWorkflowState(this));
        }
    }
}
