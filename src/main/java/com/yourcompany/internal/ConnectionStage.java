/*
 * Connection stage that starts a child state chosen by the current connection state and decides
 * what follows when a child finishes.
 */
package com.yourcompany.internal;

public class ConnectionStage extends ResumableSession {

    public ConnectionStage(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {

        if (!super.start())
            return false;

        final DeviceConnectionManager.ConnectionState connectionState = ServiceLocator.getInstance().getState();
        // Phone connected starts FinishMessage, screen connected starts SmartPlayStartState; any
        // other state starts no child, yet start still returns true.
        switch (connectionState) {
            case PHONE_CONNECTED:
                startChild(FinishMessage.class);
                break;
            case SCREEN_CONNECTED:
                startChild(SmartPlayStartState.class);
                break;
        }

        return true;
    }

    @Override
    public boolean checkChildFinished(StateNode child) {
        // A finished FinishMessage child starts another one; any other or null child ends this
        // stage.
        if ((null != child) && (child instanceof FinishMessage)) {
            startChild(FinishMessage.class);
            return true;
        } else {
            onFinish();
            return true;
        }
    }
}
