/*
 * BaseState that, once started, requests a manual app install from the UI stack manager, passing
 * itself as listener, and stores the returned registration. start registers only after the base
 * start succeeds, and any state change reported back is treated as failure.
 */
package com.yourcompany.internal;

public class RegisteredSessionRequest extends BaseState implements StateContract.Listener {

    public RegisteredSessionRequest(StateNode state) {
        super(state);
    }

    @Override
    public boolean register() {
        if (!super.register()) {
            return false;
        }

        registration = UiConfigManager.getUiStackManager().requestManualAppInstall(this);
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        register();
        return true;
    }

    @Override
    public void onStateChanged() {
        this.onFailure();
    }
}
