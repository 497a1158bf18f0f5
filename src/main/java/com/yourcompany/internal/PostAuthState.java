package com.yourcompany.internal;

/**
 * Runs after the sign-in check of UserAuthWorkflowState passed: the flow's entry point becomes
 * POST_AUTH (the entry point managers never set it themselves), then it finishes.
 */
public class PostAuthState extends BaseState {

    public PostAuthState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode previous) {
        if (!super.start(previous)) {
            return false;
        }

        UiConfigManager.getWorkflowManager().getEntryPointState(this).setEntryPoint(CastUiController.EntryPointStatus.POST_AUTH);
        onFinish();
        return true;
    }
}
