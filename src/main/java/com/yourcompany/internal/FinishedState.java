package com.yourcompany.internal;

/**
 * The last state of a flow: ConnectionStage plays the video where the connection now is (the
 * phone or the TV).
 */
public class FinishedState extends ConnectionStage {

    public FinishedState(StateNode parent) {
        super(parent);
    }
}
