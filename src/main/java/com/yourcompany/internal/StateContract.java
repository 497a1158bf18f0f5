package com.yourcompany.internal;

/**
 * Pairs a state Listener with a Presenter that is a PlayerCard of it.
 */
public interface StateContract {

    interface Listener extends StateEventListener {
        void onStateChanged();
    }

    interface Presenter extends PlayerCard<Listener> {
    }
}
