/*
 * Ties a set of local broadcast receivers to a lifecycle. Receivers registered through
 * registerListener are kept in a map with their filters, and all of them are unregistered and the
 * map cleared once the state stops, finishes or fails. Each hook acts only when the superclass
 * accepts the transition, so a rejected transition leaves the registrations as they were.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * Base state that registers broadcast receivers with the local broadcast manager and
 * unregisters all of them when it stops, finishes or fails.
 */
public abstract class BroadcastListenerComponent extends LifecycleState {

    /**
     * Keyed by receiver, so registering the same receiver again replaces its stored filter;
     * removeListeners walks these keys.
     */
    public HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    @Override
    public boolean markStarted() {

        if (super.markStarted()) {

            // Runs only after the start transition succeeded, so subclass overrides of
            // addListeners register against a started state.
            addListeners();
            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean markStopped() {

        if (super.markStopped()) {

            removeListeners();
            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean markFinished() {

        if (super.markFinished()) {

            removeListeners();
            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean markFailed() {

        if (super.markFailed()) {

            removeListeners();
            return true;

        } else {
            return false;
        }
    }

    public void addListeners() {
        Logger.d(classSimpleName, "Adding listeners");

        // Subclass should register specific listeners via registerListener(...)
    }

    public void registerListener(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        receivers.put(receiver, intentFilter);

        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).registerReceiver(receiver, intentFilter);
    }

    public void removeListeners() {
        Logger.d(classSimpleName, "Removing listeners");

        for (BroadcastReceiver receiver : receivers.keySet()) {
            // Uses the application context from BelsarioContext, the same one registerListener
            // registered with.
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).unregisterReceiver(receiver);
        }
        receivers.clear();
    }

}
