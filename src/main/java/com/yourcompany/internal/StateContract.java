package com.yourcompany.internal;

/**
 * Pairs a state Listener with a Presenter that is a ResultCallback2 of it.
 */
public interface StateContract {

    interface Listener extends CardDismissListener {
        void onStateChanged();
    }

    interface Presenter extends ResultCallback2<Listener> {
        String getAppName();
    }
}
