package com.yourcompany.internal;

/**
 * Handed upward by DeviceSelectionState when a screen device was already selected; the entry point
 * manager goes on to FinishedState.
 */
public class AlreadySelectedState extends BaseState {

    public AlreadySelectedState(StateNode parent) {
        super(parent);
    }
}
