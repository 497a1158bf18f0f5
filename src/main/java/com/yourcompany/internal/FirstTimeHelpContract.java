package com.yourcompany.internal;

/**
 * The first-time help (walkthrough) card and the flow step that shows it: the step hears when
 * the user is done with it.
 */
public interface FirstTimeHelpContract {

    interface ConnectionCard extends ResultCallback2<ConnectionCardRequest> {
        void finishHelp();
    }

    interface ConnectionCardRequest extends CardDismissListener {
        boolean onCancel();
    }
}
