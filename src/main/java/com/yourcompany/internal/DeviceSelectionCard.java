/*
 * Drives the device selection step as a StateNode that runs one child at a time. Picking a device
 * stores it as the pending device and starts ScreenPowerOnCommand, then UserAuthStateManager.
 * After that, handlePreSelectedDevice selects the pending device: the phone device proceeds
 * directly, while other devices run PairingPresenter, AppInstallStep and LaunchAndConnectAction in
 * turn. proceedAfterSelection then finishes at once if a device is current or connected, or starts
 * a short count down that finishes later. The shared state is the pending device held by
 * ServiceLocator, the child, the presenter and the count down Runnable.
 */
package com.yourcompany.internal;

import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DeviceSelectionCard extends DevicePresenter {

    public Runnable selectionTimer;

    public DeviceSelectionCard(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean register() {
        if (super.register() == false) {
            return false;
        }

        // The returned presenter is later cast to SmartPlayContract.Presenter for stop and seekTo,
        // so requestDeviceSelection must return something of that type.
        presenter = UiConfigManager.getUiStackManager().requestDeviceSelection(this);
        return true;
    }

    @Override
    public boolean start(StateNode parent) {
        if (super.start(parent) == false) {
            return false;
        }

        // check if the user has already selected a device
        Device pendingDevice = ServiceLocator.getInstance().getPendingDevice();
        if (pendingDevice != null) {
            // A pending phone device skips register, so no selection card is shown for it and the
            // flow goes straight to handlePreSelectedDevice.
            if (!pendingDevice.equals(Device.getPhoneDevice())) {
                register();
            }
            handlePreSelectedDevice();
        } else {
            Logger.d(TAG, "Showing DeviceSelection card");
            register();
        }

        return true;
    }


    @Override
    public boolean checkChildFinished(StateNode parent) {
        if (super.checkChildFinished(parent) == false) {
            return false;
        }

        // Each finished child decides the next one. Power on leads to user auth, auth to
        // handlePreSelectedDevice, pairing to app install, install to launch and connect, and
        // launch and connect to proceedAfterSelection.
        if (child instanceof ScreenPowerOnCommand) {
            if (this.presenter != null) {
                ((SmartPlayContract.Presenter) this.presenter).stop();
            }
            startChild(UserAuthStateManager.class);
            return true;
        } else if (child instanceof UserAuthStateManager) {
            handlePreSelectedDevice();
            return true;
        } else if (child instanceof PairingPresenter) {
            startChild(AppInstallStep.class);
            return true;
        } else if (child instanceof AppInstallStep) {
            startChild(LaunchAndConnectAction.class);
            return true;
        } else if (child instanceof LaunchAndConnectAction) {
            proceedAfterSelection();
            return true;
        }
        // An unrecognised child is still reported as handled, and no further child is started.
        return true;
    }

    @Override
    public void clearChildAndFail() {
        ServiceLocator.getInstance().disconnect();
    }

    @Override
    public void cleanup() {
        cancelCountDown();

        if (this.child != null) {
            // If cleanup happens while the power-on child is still running, the connection state
            // is set to DISCONNECTED so it does not stay in a half-started state.
            if (this.child instanceof ScreenPowerOnCommand) {
                ServiceLocator.getInstance().changeState(DeviceConnectionManager.ConnectionState.DISCONNECTED, null);
            }
            this.child.stop();
            this.child = null;
        }

        super.cleanup();
    }

    //---------------------------------------------------------------
    // Device selection logic
    //---------------------------------------------------------------
    @Override
    public void showMediaItem(Device device) {
        if (shouldIgnoreSelection(device)) {
            return;
        }

        Logger.d(TAG, "User selected a device: " + device.friendlyName);

        // abort any other count down
        cancelCountDown();

        // store the pending selected device
        ServiceLocator.getInstance().setPendingDevice(device);

        // The power-on child's completion is picked up in checkChildFinished, which continues the
        // chain.
        startChild(ScreenPowerOnCommand.class);
    }

    @Override
    public void showLoading() {
        // Showing a loading state ends this step at once through onFinish.
        onFinish();
    }

    @Override
    public void onDeviceStateChanged() {
        // The count down is cancelled only on DISCONNECTED, but the presenter is stopped on every
        // state change.
        if (ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.DISCONNECTED) {
            cancelCountDown();
        }
        if (this.presenter != null) {
            ((SmartPlayContract.Presenter) this.presenter).stop();
        }
    }

    //-----
    // Helpers
    //-----
    public final void proceedAfterSelection() {
        // with neither device available, let the selection count down timer run
        if (ServiceLocator.getInstance().getCurrentDevice() != null
                || ServiceLocator.getInstance().getConnectedDevice() != null) {
            // Clearing endSessionOnFinish before onFinish keeps the session when a device is
            // available; the count down path below leaves the flag as it was.
            endSessionOnFinish = false;
            onFinish();
        } else {
            startCountDown();
        }
    }

    public final void startCountDown() {
        Logger.d(TAG, "Starting selection count down timer");
        // Cancelling first leaves at most one timer scheduled, so repeated calls restart the count
        // down instead of stacking several onFinish calls.
        cancelCountDown();

        selectionTimer = new Runnable() {
            @Override
            public void run() {
                onCountDownFinished();
            }
        };
        // After the 2000 delay passed to runOnUIDelayed, the Runnable runs on the UI thread and
        // calls onCountDownFinished, which finishes the step.
        AsyncManager.runOnUIDelayed(selectionTimer, 2000);
    }

    public final void cancelCountDown() {
        Logger.d(TAG, "Aborting selection count down timer");
        if (selectionTimer != null) {
            AsyncManager.cancelUIRunnable(selectionTimer);
            // Clearing the field makes later calls no-ops, and the next startCountDown schedules a
            // new Runnable.
            selectionTimer = null;
        }
    }

    public final void onCountDownFinished() {
        Logger.d(TAG, "Finished selection count down timer");
        onFinish();
    }

    public final void handlePreSelectedDevice() {
        // check if the user has already selected a device
        // in this case, we simulate taking action on user's selection
        Device pendingDevice = ServiceLocator.getInstance().getPendingDevice();
        Logger.d(TAG, "handlePreSelectedDevice: " + (pendingDevice != null ? pendingDevice.friendlyName : "NULL"));

        // equals is called on pendingDevice below, so this method expects ServiceLocator to hold a
        // non-null pending device.
        ServiceLocator.getInstance().selectDevice(pendingDevice);
        MetricsLogger.logSelection();

        // The presenter exists only when register ran, so the seek is skipped for a pending phone
        // device.
        if (this.presenter != null) {
            ((SmartPlayContract.Presenter) this.presenter).seekTo(0);
        }

        if (pendingDevice.equals(Device.getPhoneDevice())) {
            proceedAfterSelection();
            return;
        }
        startChild(PairingPresenter.class);
    }
}
