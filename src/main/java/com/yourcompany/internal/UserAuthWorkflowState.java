/*
 * Runs user authentication as a two-step resumable session: UserAuthStateManager first, then
 * PostAuthState, after which the session finishes. The nextState handed back by either child is
 * not used.
 */
package com.yourcompany.internal;

import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;

public class UserAuthWorkflowState extends ResumableSession {

    public UserAuthWorkflowState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode prevState) {

        if (!super.start(prevState))
            return false;

        startChild(UserAuthStateManager.class);
        return true;
    }

    @Override
    public boolean checkChildFinished(StateNode nextState) {

        if (!super.checkChildFinished(nextState))
            return false;

        // A finished child of any other type leaves the session running.
        if (child instanceof UserAuthStateManager) {
            startChild(PostAuthState.class);
            return true;
        }

        if (child instanceof PostAuthState) {
            onFinish();
            return true;
        }

        return true;
    }
}
