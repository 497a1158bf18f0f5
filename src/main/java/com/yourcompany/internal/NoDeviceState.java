package com.yourcompany.internal;

/**
 * Handed upward by DeviceSelectionState when no target device could be resolved.
 */
public class NoDeviceState extends BaseState {

    public NoDeviceState(StateNode parent) {
        super(parent);
    }
}
