/*
 * Shows a connection walkthrough card. When the walkthrough flag is set and animation is enabled,
 * it registers the card with the UI stack; otherwise it finishes at once. Cancelling clears the
 * flag so later runs skip the card, removes the card and finishes.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Logger;

public class FirstRunStep extends BaseState implements FirstTimeHelpContract.ConnectionCardRequest{

    public FirstRunStep(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {

        if (!super.start()) {
            return false;
        }

        if (PreferenceStore.getShowWalkThrough() && SettingsFacade.getInstance().isAnimated()) {
            Logger.d(TAG, "First time user!");

            register();
        } else {
            onFinish();
        }


        return true;
    }

    @Override
    public boolean register() {

        if (!super.register()) {
            return false;
        }

        // Keeps the handle that onCancel later passes to removeCard.
        registration = UiConfigManager.getUiStackManager().requestConnectionCard(this);

        return true;
    }

    @Override
    public boolean onCancel() {

        Logger.d(TAG, "[]");
        // Clearing the flag makes the next start take the onFinish branch.
        PreferenceStore.setShowWalkThrough(false);
        endSessionOnFinish = false;

        UiConfigManager.getUiStackManager().removeCard(registration);
        return onFinish();
    }
}
