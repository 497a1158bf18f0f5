package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * State of a flow with a card and broadcast receivers. Receivers are registered when the state
 * starts and unregistered when it stops, finishes or fails (as BroadcastListenerComponent does for
 * its states); its cards leave the card stack when it ends, unless endSessionOnFinish was cleared
 * before a finish. Finish and failure resume the parent (StateNode); ResumableSession adds the
 * children.
 */
public class BaseState extends StateNode implements CardDismissListener {

    public final String TAG = classSimpleName;
    public final String tag = classSimpleName;

    /**
     * The cards this state asked the card stack for (its card, the presenter it talks to, the
     * registration it keeps to remove it).
     */
    public ResultCallback2 card;
    public ResultCallback2 presenter;
    public ResultCallback2 registration;

    /**
     * Cleared by a state that finishes while its card must stay (the card was already removed or
     * the next state takes over the stack); while set, finishing removes the state's cards.
     */
    public boolean endSessionOnFinish = true;

    /**
     * Keyed by receiver, so a receiver registered twice is unregistered once.
     */
    public final HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    public BaseState(StateNode parent) {
        super(parent);
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    @Override
    public boolean markStarted() {
        // A refused start registers nothing.
        if (!super.markStarted()) {
            return false;
        }
        registerReceivers();
        return true;
    }

    @Override
    public boolean markStopped() {
        if (!super.markStopped()) {
            return false;
        }
        cleanup();
        return true;
    }

    @Override
    public boolean markFinished() {
        if (!super.markFinished()) {
            return false;
        }
        if (endSessionOnFinish) {
            cleanup();
        } else {
            unregisterReceivers();
        }
        return true;
    }

    @Override
    public boolean markFailed() {
        if (!super.markFailed()) {
            return false;
        }
        cleanup();
        return true;
    }

    /**
     * Ends what the state holds: its receivers and its cards.
     */
    public void cleanup() {
        unregisterReceivers();
        removeCard(card);
        removeCard(presenter);
        removeCard(registration);
        card = null;
        presenter = null;
        registration = null;
    }

    public final void removeCard(ResultCallback2 c) {
        if (c != null) {
            UiConfigManager.getUiStackManager().removeCard(c);
        }
    }

    // ---------------------------------------------------------------------
    // Broadcast receivers, registered for the state's life
    // ---------------------------------------------------------------------

    /**
     * Subclasses register their receivers here through registerReceiver; the base adds none.
     */
    public void registerReceivers() {
        Logger.d(classSimpleName, "Adding receivers");
    }

    public void registerReceiver(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        // Recorded before it is registered, so unregisterReceivers always finds it.
        receivers.put(receiver, intentFilter);
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceivers() {
        Logger.d(classSimpleName, "Removing receivers");
        for (BroadcastReceiver receiver : receivers.keySet()) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).unregisterReceiver(receiver);
        }
        receivers.clear();
    }

    // ---------------------------------------------------------------------
    // Card registration and card events
    // ---------------------------------------------------------------------

    /**
     * Subclasses ask the card stack for their card after this; a card is only asked for while the
     * state runs.
     */
    public boolean register() {
        return isStateStartedOrResumed();
    }

    /**
     * The card went away: it is not removed again, and the state handles it as dismissed.
     */
    @Override
    public void cardWasDismissed(Fragment cardFragment) {
        if (card == cardFragment) card = null;
        if (presenter == cardFragment) presenter = null;
        if (registration == cardFragment) registration = null;
        onDismiss();
    }

    /**
     * A dismissed, cancelled or backed-out card ends the state's flow, unless a subclass carries on.
     */
    public boolean onDismiss() {
        return onFailure();
    }

    public boolean onCancel() {
        return onFailure();
    }

    public boolean onBackPressed() {
        return onFailure();
    }
}
