package com.yourcompany.internal;

/**
 * Handed upward by DeviceSelectionState when a screen device was already selected.
 */
public class AlreadySelectedState extends BaseState {

    public AlreadySelectedState(StateNode parent) {
        super(parent);
    }
}
