package com.yourcompany.internal;

import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * AutoSelectStep waits for devices to be discovered, depending on the
 * DeviceSelectionPolicy, and invokes onFinish once waiting is done.
 */
public class AutoSelectStep extends ResumableSession
        implements DeviceSessionProvider, DeviceSelectionCard2.FindingDeviceRequest {


    /**
     * Set from setScanning and consumed by invokeFinish. A finish goes through at once only while
     * it is true.
     */
    public boolean canFinish = false;

    public boolean finishPending = false;

    public AllowedDeviceWaiter waitTask;

    public AutoSelectStep(StateNode next) {
        super(next);
    }

    @Override
    public boolean register() {
        if (!super.register()) {
            return false;
        }

        // The handle is unregistered in invokeFinish.
        registration = UiConfigManager.getUiStackManager().requestFindingDevice(this);

        return true;
    }

    /**
     * Finishes right away when a device was selected automatically, or when the
     * policy is None and devices are available. Otherwise, if the policy requires it,
     * waits for the remaining discovery time before finishing.
     */
    @Override
    public boolean start(final StateNode next) {
        if (!super.start(next)) {
            return false;
        }

        DeviceSelectionPolicy session = UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection();

        // autoselect must run before getAutoselectedDevice is read, or the check below sees no
        // selection.
        session.autoselect();

        if (session.getAutoselectedDevice() != null) {
            Logger.v(TAG, "invoking OnFinish as getAutomaticallySelectedDeviceInstance is not null");
            // The selection card replays a pending device as the user's choice.
            ServiceLocator.getInstance().setPendingDevice(session.getAutoselectedDevice());
            onFinish();
            return true;
        }

        if (session.getPolicy() == DeviceSelectionPolicy.Policy.None &&
                DeviceManager2.getInstance().getDeviceCount() > 0) {

            Logger.v(TAG, "invoking OnFinish " +
                    "as AutomaticDeviceSelectionPolicy is none and there are available devices");
            onFinish();
            return true;
        }

        // Wait for discovery if the policy requires it and time remains
        if (session.isPolicyFlag()) {
            // The remaining wait is getColumnCount minus the seconds already scanned. For example,
            // 10 and 4 give a wait of 6. Zero or less skips waiting.
            long remainingTime = SettingsFacade.getInstance().getColumnCount() -
                    DiscoveryManager.getInstance().getScanElapsedSeconds();

            if (remainingTime > 0) {
                Logger.v(TAG, "Wait for devices to be discovered " + "remainingTime=" + remainingTime);

                waitTask = new AllowedDeviceWaiter(this);
                waitTask.startWaiting(remainingTime);

                // Waiting runs either way. The finding card is registered only while the app is in
                // the foreground.
                if (AppStateMonitor.getInstance().isAppInForeground()) {
                    // show the finding card if we are inApp
                    Logger.v(TAG, "Show finding device card");
                    register();
                }

                return true;
            }
        }

        Logger.d(TAG, "Invoking onFinish as we don't have to wait for the devices to be discovered");
        // finishNow bypasses the canFinish/finishPending gating in invokeFinish.
        finishNow();
        return true;
    }

    /**
     * Stops the waiting period if the state is canceled
     */
    @Override
    public boolean onCancel() {
        // Stopping the waiter keeps it from firing after the step is cancelled.
        if (waitTask != null) {
            waitTask.stopWaiting();
        }
        return super.onCancel();
    }

    /**
     * Stops the waiting period if the state is dismissed
     */
    @Override
    public boolean onDismiss() {
        if (waitTask != null) {
            waitTask.stopWaiting();
        }
        return super.onDismiss();
    }

    @Override
    public DeviceSelectionPolicy getSession() {
        return UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection();
    }

    @Override
    public void setDevice(Device device) {
        // The device argument is not used. Any selection just triggers the finish.
        invokeFinish();
    }

    @Override
    public void onRetry() {
        // Retry falls back to the local device and finishes with FinishedState instead of
        // DevicePresenter.
        ServiceLocator.getInstance().selectDevice(Device.getPhoneDevice());
        onFinish(new FinishedState(this));
    }

    @Override
    public void setScanning(boolean scanning) {
        // A pending finish is completed here whatever value scanning has.
        canFinish = scanning;

        if (finishPending) {
            finishPending = false;
            finishNow();
        }
    }

    /**
     * Invokes onFinish with DevicePresenter if finishing is already allowed,
     * otherwise marks the finish as pending.
     */

    public final void invokeFinish() {
        Logger.d(TAG, "invokeOnFinish");
        endSessionOnFinish = false;

        // configHandle is null if register never completed.
        if (registration != null) {
            UiConfigManager.getUiStackManager().removeCard(registration);
        }

        // canFinish is consumed, so a later invokeFinish waits for another setScanning call.
        if (canFinish) {
            canFinish = false;
            finishNow();
        } else {
            finishPending = true;
        }
    }

    public final void finishNow() {
        onFinish(new DevicePresenter(this));
    }
}
