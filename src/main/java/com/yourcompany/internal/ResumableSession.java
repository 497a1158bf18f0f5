/*
 * A state node that pauses itself while it runs one child state, which is built by reflection from
 * a class resolved through the workflow manager. On resume it acts on the child's substate: an
 * idle child is started, and a finished child finishes this state when the parent is an
 * AuthResultHandler. A failed child is cleared and this state fails, while resumed and stopped
 * children are only logged. A child that cannot be created also ends in onFailure.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import tv.belsario.utils.Logger;

/**
 * Wrapper for BaseState class that handles child object creation/resuming
 */
public class ResumableSession extends BaseState {

    public ResumableSession(StateNode parent) {
        super(parent);
    }

    // ***********************************************************************
    //
    // StateNode Overrides
    //
    // ***********************************************************************

    @Override
    public boolean resume(StateNode parent) {
        // If the base resume declines, the method returns false without looking at the child.
        if (!super.resume(parent)) {
            return false;
        }

        if (child == null) {
            Logger.d(classSimpleName, "Resume called when child is nil!");
            return false;
        }

        // Every case past the null check returns true, including the cases that only log.
        switch (child.subState) {
            case IDLE:
                child.start();
                break;
            case FINISHED:
                // The boolean result is ignored here; only the finishing side effect applies.
                checkChildFinished(parent);
                break;
            case RESUMED:
                Logger.d(classSimpleName, "Resume called when child is resumed!");
                break;
            case STOPPED:
                Logger.d(classSimpleName, "Resume called when child is stopped!");
                break;
            case FAILED:
                clearChildAndFail();
                break;
            default:
                break;
        }

        return true;
    }

    // ***********************************************************************
    //
    // Utility Methods
    //
    // ***********************************************************************

    public void startChild(@NonNull Class parentClass) {
        // Pausing comes before creation, so if creation fails this state is still paused when
        // onFailure runs.
        pause(); // Pause this state and start the child

        StateNode newChild = createChild(parentClass);
        if (newChild != null) {
            child = newChild;
            newChild.start();
        } else {
            Logger.e(classSimpleName, "Error starting child");
            onFailure();
        }
    }

    @Nullable
    @VisibleForTesting
    public StateNode createChild(@NonNull Class childClass) {
        // The requested class may be replaced by a configured implementation. That class must
        // declare a constructor taking one StateNode, which receives this node as its parent.
        Class impl = UiConfigManager.getWorkflowManager().resolveClass(childClass);
        try {
            Constructor constructor = impl.getDeclaredConstructor(StateNode.class);
            return (StateNode) constructor.newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Each of the four reflection exceptions ends here with null, and startChild turns null
        // into a failure.
        return null;
    }

    /**
     * Finishes this state if the given node is an {@link AuthResultHandler}.
     * Returns True if Parent should respond to successful child state finish
     * Returns False if Parent should ignore
     */
    public boolean checkChildFinished(StateNode parent) {
        if (parent instanceof AuthResultHandler) {
            onFinish(parent);
            return false;
        }

        return true;
    }

    public void clearChildAndFail() {
        // The child is dropped before onFailure, so a later resume takes the null-child branch and
        // returns false.
        child = null;
        onFailure();
    }
}
