/*
 * Pairs a view showing progress and connection with a presenter that starts and stops sync.
 */
package com.yourcompany.internal;

public interface SyncLaunchContract {

    interface View2 extends CardDismissListener {
        void showProgress();

        void showConnected();
    }

    interface Presenter extends ResultCallback2<View2> {
        void stopSync();

        void startSync();
    }
}
