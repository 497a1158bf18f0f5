/*
 * Base class for objects that track a lifecycle: it holds one SubState and logs each change under
 * a shared tag with a padded name. start, resume and pause always move to their state. stop,
 * onFinish and onFailure check the current state first and return false without changing it when
 * the move is not allowed. Each public verb delegates to a mark method that holds the rule.
 */
package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

import tv.belsario.utils.Logger;

public abstract class LifecycleState {

    public static final String BASE_LOG_TAG = "k0";

    @VisibleForTesting
    public enum SubState {
        IDLE,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        FINISHED,
        FAILED;

        // Pads the name to a fixed width for aligned log output
        @Override
        public String toString() {
            // Right-aligns the name in 16 characters and cuts longer ones: IDLE prints as 12
            // spaces followed by IDLE.
            return String.format("%16s", name().substring(0, Math.min(name().length(), 16)));
        }
    }

    /**
     * Fixed at the runtime subclass's simple name, whereas stateName can be reassigned to change
     * only the logged label.
     */
    public final String classSimpleName = getClass().getSimpleName();

    public String stateName = getClass().getSimpleName();

    /**
     * Every instance starts IDLE, from which only start, resume or pause succeed.
     */
    public SubState subState = SubState.IDLE;

    /**
     * Assigns without any check; the transition rules live in the mark methods that call it.
     */
    public void setSubState(SubState newSubState) {
        subState = newSubState;
        Logger.d(BASE_LOG_TAG,
                 String.format("%s %s",
                               newSubState.toString(),
                               getStateNameString()));
    }

    public String getStateNameString() {
        // Left-aligned and cut to 30 characters so log lines align: a 12-character name gets 18
        // trailing spaces.
        return String.format("%-30s", stateName.substring(0, Math.min(stateName.length(), 30)));
    }

    public boolean isStateStartedOrResumed() {
        return (subState == SubState.STARTED) || (subState == SubState.RESUMED);
    }

    public boolean isStateStartedOrResumedOrStopped() {
        return isStateStartedOrResumed() || (subState == SubState.STOPPED);
    }

    public boolean isStateStartedOrPausedOrStopped() {
        return (subState == SubState.STARTED) || (subState == SubState.PAUSED) || (subState == SubState.STOPPED);
    }

    /**
     * Always succeeds, even from FINISHED or FAILED.
     */
    public boolean markStarted() {
        setSubState(SubState.STARTED);
        return true;
    }

    public boolean start() {
        return markStarted();
    }

    public boolean markResumed() {
        setSubState(SubState.RESUMED);
        return true;
    }

    public boolean resume() {
        return markResumed();
    }

    public boolean markPaused() {
        setSubState(SubState.PAUSED);
        return true;
    }

    public boolean pause() {
        return markPaused();
    }

    public boolean markStopped() {

        // Only STARTED or RESUMED can stop; from PAUSED or IDLE this returns false.
        if (!isStateStartedOrResumed()) {
            // Not legit transition
            return false;
        }

        setSubState(SubState.STOPPED);
        return true;
    }

    public boolean stop() {
        return markStopped();
    }

    public boolean markFinished() {

        // FINISHED is reachable from STARTED, RESUMED or STOPPED; a rejected move is not logged.
        if (!isStateStartedOrResumedOrStopped()) {
            // Not legit transition
            return false;
        }

        setSubState(SubState.FINISHED);
        return true;
    }

    public boolean onFinish() {
        return markFinished();
    }

    public boolean markFailed() {

        // Same precondition as markStopped, so a STOPPED or PAUSED object cannot be marked failed.
        if (!isStateStartedOrResumed()) {
            // Not legit transition
            return false;
        }

        setSubState(SubState.FAILED);
        return true;
    }

    public boolean onFailure() {
        return markFailed();
    }

}
