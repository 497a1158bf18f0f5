/*
 * Runs a ScanState child, then a SyncMessageHandler child, then finishes; a finished FinishMessage
 * child ends the session at once.
 */
package com.yourcompany.internal;

public class SmartPlayStartState extends ResumableSession {


    public SmartPlayStartState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        boolean started = super.start();
        if (!started) return false;

        startChild(ScanState.class);

        return true;
    }

    @Override
    public boolean checkChildFinished(StateNode child) {

        if (child instanceof FinishMessage) {
            onFinish(child);
            return true;
        }

        // Tests the current child field, not the finished node passed in, to tell the scan step
        // from the handler step.
        if (this.child instanceof ScanState) {
            startChild(SyncMessageHandler.class);
            return true;
        }

        // Child has finished
        onFinish();
        return true;
    }

}
