/*
 * Pairs an install view, which hears card dismissal plus retry and skip, with a presenter started
 * by start().
 */
package com.yourcompany.internal;

public interface AppInstallContract {
    interface AppInstallView extends CardDismissListener {

        void onRetry();

        void onSkip();
    }

    interface AppInstallPresenter extends ResultCallback2<AppInstallView> {
        void start();
    }
}
