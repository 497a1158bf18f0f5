package com.yourcompany.internal;

/**
 * State that runs a DeviceCacheClient child and then an AppInstallDeviceManager child before
 * finishing. If a finished child hands back a state, this state finishes with it.
 */
public class LaunchState extends ResumableSession {
    public LaunchState(StateNode inputParent) {
        super(inputParent);
    }

    /**
     * Fails without starting a child when the base start is refused.
     */
    @Override
    public boolean start(final StateNode argument) {
        if (!super.start(argument)) {
            return false;
        }

        // Children run in a fixed order: DeviceCacheClient first, then AppInstallDeviceManager.
        startChild(DeviceCacheClient.class);

        return true;
    }

    @Override
    public boolean checkChildFinished(final StateNode initialChild) {
        if (!super.checkChildFinished(initialChild)) {
            return false;
        }

        // A state handed back by a child finishes this state at once, and the remaining children
        // are skipped.
        if (initialChild != null) {
            this.onFinish(initialChild);
            return true;
        }

        // child still refers to the child that just finished, which decides the next step.
        if (child instanceof DeviceCacheClient) {
            startChild(AppInstallDeviceManager.class);
            return true;

        } else {
            this.onFinish();
            return true;
        }
    }
}
