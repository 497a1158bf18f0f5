package com.yourcompany.internal;

/**
 * Handed upward by UserAuthStateManager when the host app was asked to sign the user in: each
 * ResumableSession that receives it finishes with it, so the whole flow ends and waits for
 * onUserAuthCompleted, which starts the post-auth part on a new entry point manager.
 */
public class AuthResultHandler extends BaseState {

    public AuthResultHandler(StateNode parent) {
        super(parent);
    }
}
