package com.yourcompany.internal;

/**
 * First step of a smart play that came from a smart notification: with a screen already selected
 * the device search is skipped and the flow goes on to sign-in; otherwise it finishes with nothing
 * and DeviceSelectionState searches as usual.
 */
public class SmartNotificationState extends BaseState {

    public SmartNotificationState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode previous) {
        if (!super.start(previous)) {
            return false;
        }

        if (ServiceLocator.getInstance().getScreenDevice() != null) {
            onFinish(new UserAuthWorkflowState(this));
        } else {
            onFinish();
        }
        return true;
    }
}
