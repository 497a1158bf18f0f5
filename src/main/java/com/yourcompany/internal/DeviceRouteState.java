package com.yourcompany.internal;

/**
 * Starts the phone selection step and routes to the next state
 * once that step has finished.
 *
 * Child:   PhoneSelectionState
 */
public class DeviceRouteState extends ResumableSession {

    public DeviceRouteState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode prev) {
        // If the parent refuses to start, no child is started and false is returned.
        if (!super.start(prev)) {
            return false;
        }
        startChild(PhoneSelectionState.class);
        return true;
    }

    @Override
    public boolean checkChildFinished(StateNode finished) {
        // The reference is cleared before finishing, so this state no longer points at the
        // finished child.
        if (child instanceof AuthResultHandler) {
            child = null; // Delete saved reference to child state
            onFinish(finished);
            return true;
        }
        if (child instanceof StartupCheckTask) {
            // A startup check that ends without a result means this state must pick the next state
            // itself.
            if (finished == null) {
                routeNextState();
                return true;
            }
            if (finished instanceof FinishedState) {
                onFinish(finished);
                return true;
            }
        }
        // Every finish is reported as handled, including ones that cause no transition.
        return true;
    }

    /**
     * Picks the next state when the child step finished without a result
     */
    public final void routeNextState() {
        // An already chosen screen device ends the route at once.
        if (ServiceLocator.getInstance().getScreenDevice() != null) {
            onFinish(new FinishedState(this));
        } else {
            if (SettingsFacade.getInstance().isLoggingEnabled()) {
                if (ServiceLocator.getInstance().getState()
                        == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED) {
                    // Disconnects a phone connection before handing over to automatic selection.
                    ServiceLocator.getInstance().disconnect();
                }
                onFinish(new AutoSelectStep(this));
            } else {
                ServiceLocator.getInstance().selectDevice(Device.getPhoneDevice());
                onFinish(new FinishedState(this));
            }
        }
    }
}
