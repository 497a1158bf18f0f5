package com.yourcompany.internal;

/**
 * Handed upward by DeviceSelectionState when no target device could be resolved; the entry point
 * manager goes on to device selection (DevicePresenter, or AutoSelectStep in the Chromecast flow).
 */
public class NoDeviceState extends BaseState {

    public NoDeviceState(StateNode parent) {
        super(parent);
    }
}
