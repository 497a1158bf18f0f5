package com.yourcompany.internal;

import java.util.Locale;

/**
 * A state in a tree of states. Each node keeps a reference to its parent and to its current
 * child. Nodes under the same root share the root's id, and the depth grows by one per level.
 */
public abstract class StateNode extends LifecycleState {

    public StateNode child;
    public StateNode parent;
    public int depth;
    public int id;

    /**
     * Shared by all roots and not synchronized; the first root gets id 1.
     */
    public static int idCounter = 0;

    /**
     * Children take the root's id, so all nodes of one tree print the same id.
     */
    public StateNode(final StateNode inputParent) {
        this.parent = inputParent;
        if (inputParent == null) {
            this.depth = 1;
            this.id = ++idCounter;
        } else {
            this.depth = inputParent.depth + 1;
            this.id = inputParent.id;
        }
    }

    @Override
    public String getStateNameString() {
        // The indent width is depth times three: depth 2 formats "%6s" over a single space, which
        // gives six spaces.
        return String.format(Locale.US, "[%d] %s %s", this.id, String.format("%" + (depth * 3) + "s", " "), super.getStateNameString());
    }

    @Override
    public boolean start() {
        return this.start(null);
    }

    /**
     * The argument is ignored here; subclasses use it.
     */
    public boolean start(final StateNode argument) {
        if (this.markStarted()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean resume() {
        return this.resume(null);
    }

    public boolean resume(final StateNode argument) {
        if (this.markResumed()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean stop() {

        // Stops the child first, then this node

        if (this.child != null) {
            this.child.stop();
        }

        return this.markStopped();
    }

    public StateNode getRoot() {

        if (this.parent == null) {
            return this;
        }

        // Walks parent links up to the node with no parent.
        return this.parent.getRoot();
    }

    public boolean onFinish(final StateNode initialChild) {

        if (this.markFinished()) {

            this.child = null; // Child has outlived its purpose

            // The parent is resumed with initialChild, so a finishing node can hand a state
            // upward. onFailure resumes the parent with none.
            if (this.parent != null) {
                this.parent.resume(initialChild);
            }

            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean onFinish() {
        return this.onFinish(null);
    }

    @Override
    public boolean onFailure() {
        // A refused failed transition leaves the child and the parent untouched.
        if (this.markFailed()) {

            this.child = null; // Child has outlived its purpose

            if (this.parent != null) {
                this.parent.resume();
            }

            return true;

        } else {
            return false;
        }
    }

    public StateNode getChildStateManager() {
        return this.child;
    }
}
