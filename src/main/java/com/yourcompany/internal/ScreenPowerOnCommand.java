/*
 * A flow step that may turn on the pending screen through PowerOnManager before the flow goes on.
 * start, stop and onFailure act only after BaseState accepts the call. stop ends the step as a
 * failure, and each accepted failure cancels any power-on still running. The outcome of a power-on
 * decides whether the step finishes or fails.
 */
package com.yourcompany.internal;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Powers on the pending device when it is not on and supports it. Otherwise the step finishes
 * at once without error.
 */
public class ScreenPowerOnCommand extends BaseState {

    public PowerOnManager powerOnHandler;

    /**
     * Passed as the time limit to PowerOnManager.powerOn.
     */
    public static final int TIMEOUT_MS = 45000;

    public ScreenPowerOnCommand(StateNode node) {
        super(node);
        powerOnHandler = new PowerOnManager(BelsarioContext.getInstance().getAppContext());
    }

    @Override
    public boolean start(StateNode node) {
        if (!super.start(node))
            return false;

        // Any power-on left from an earlier run is cancelled before a new one may start.
        powerOnHandler.cancelPowerOn();

        Device pendingDevice = ServiceLocator.getInstance().getPendingDevice();
        if (pendingDevice != null && !pendingDevice.isPoweredOn()) {
            if (powerOnHandler.canPowerOn(pendingDevice)) {
                powerOnScreen(pendingDevice);
            } else {
                onFinish();
            }
        } else {
            onFinish();
        }

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        // Stopping is handled as a failure, which in turn cancels the power-on.
        onFailure();
        return true;
    }

    @Override
    public boolean onFailure() {
        if (!super.onFailure())
            return false;

        powerOnHandler.cancelPowerOn();

        return true;
    }

    public final void powerOnScreen(Device device) {
        // The power-on state is announced, with a null device, before the request goes out.
        ServiceLocator.getInstance().changeState(DeviceConnectionManager.ConnectionState.SCREEN_POWER_ON_STARTED, null);

        // The power-on reports from a background thread; the flow goes on on the main thread.
        powerOnHandler.powerOn(device, TIMEOUT_MS, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean success) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // A false result counts as a failure, the same as the error callback.
                        if (success) {
                            onFinish();
                        } else {
                            ScreenPowerOnCommand.this.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified because the callback's own onFailure(BelsarioError) hides the
                        // outer no-argument method.
                        ScreenPowerOnCommand.this.onFailure();
                    }
                });
            }
        });

    }
}
