/*
 * Keeps the stack of cards (fragments shown inside a RemoteActivity) together with the activities
 * they depend on, all held through weak references. Each request method builds a card from the
 * layouts factory by class name, gives it the request as its dismiss listener, usually records the
 * card type in the tracker, and shows it. Several return null instead when a card of the same type
 * is already on top. When no RemoteActivity is alive but another activity is, the card is queued,
 * that activity starts RemoteActivity, and executePendingTransactions later replays the queue.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public final class UiStackManager {

    public final String TAG = UiStackManager.class.getSimpleName();
    /**
     * Set only when setActivity receives a RemoteActivity; every direct card transaction needs it.
     */
    public WeakReference<FragmentActivity> fragmentActivity;
    /**
     * Whatever activity was set last, remote or not; used to start RemoteActivity when no fragment
     * activity is alive.
     */
    public WeakReference<Activity> presentedActivity;
    public WeakReference<Activity> otherActivity;
    /**
     * Cards waiting for a fragment activity, each paired with its flag for showFragment, replayed
     * first in, first out.
     */
    public final Queue<Pair<ResultCallback2, Boolean>> pendingTransactions = new LinkedList<>();
    /**
     * Cards marked for later removal by pruneMarkedCards; 6 is only the starting capacity.
     */
    public final List<ResultCallback2> pendingDismissals;
    public final FragmentStack cardStack;
    public final PromptShownTracker tracker;

    public UiStackManager() {
        // Runs before any activity is set, so the logged presented activity reads NULL.
        logState("Initializing UiStackManager");
        pendingDismissals = new ArrayList<>(6);
        cardStack = new FragmentStack();
        tracker = new PromptShownTracker();
    }

    public final void dismissCard2(ResultCallback2 fragment, boolean resetStackIfLastFragment) {

        Logger.d(TAG, "dismissCard() stack size = " + cardStack.getStackSize());

        // Example: with one card left and the flag set, the whole activity is finished instead of
        // the card being popped, so no empty RemoteActivity remains.
        if (resetStackIfLastFragment && cardStack.getStackSize() <= 1) {
            // If this is the last fragment to be dismissed, finish the RemoteActivity directly
            dismissAllCards();
            return;
        }

        // The top card is popped off the stack; any other card goes through removeFragment and the
        // visible card stays in place.
        Fragment topFragment = cardStack.peekTop();
        if (topFragment != null && topFragment.equals(fragment)) {
            // If the currently visible fragment is the one to be dismissed, pop backstack to reveal the next fragment
            popTopCard();
            return;
        }

        popCard(fragment);
    }

    public final ResultCallback2 createCard(Class controllerCard, CardDismissListener dismissListener) {
        // The factory picks the layout by the contract's class name and may return null; then no
        // listener is set, and null flows on to showCard, which returns false.
        ResultCallback2 fragment = UiConfigManager.getLayoutsFactory().createLayout(controllerCard.getName());
        if (fragment != null) {
            fragment.onSuccess2(dismissListener);
        }
        return fragment;
    }

    public final boolean showCard(ResultCallback2 fragment) {
        return showCardWithFlag(fragment, false);
    }

    public final boolean showCardWithFlag(ResultCallback2 fragment, boolean z2) {
        return showCardAnimated(fragment, 0, z2);
    }

    /**
     * Returns true when the card was pushed or queued, and false when it is null or no activity is
     * alive. The animator argument is not queued, so a deferred card later appears with the
     * slide-in-bottom animator.
     */
    public final boolean showCardAnimated(ResultCallback2 fragment, @AnimatorRes int i, boolean z2) {
        if (fragment == null) return false;

        FragmentActivity activity = getFragmentActivity();
        if (activity != null) {
            Logger.d(TAG, "Pushing view: " + fragment.getClass().getSimpleName());
            cardStack.showFragment(activity, (Fragment) fragment, i, z2);
            return true;
        } else {
            Activity presentedActivity = getPresentedActivity();
            if (presentedActivity != null) {
                // Queued before the start intent is sent, so the card is already waiting; the
                // extras name this class as the source and flag a pending transaction.
                queueCard(fragment, z2);
                Logger.d(TAG, "Remote Activity is not running. Sending start intent.");
                Context context = BelsarioContext.getInstance().getAppContext();
                presentedActivity.startActivity(new Intent(context, RemoteActivity.class)
                        .putExtra("tv.belsario.api.RemoteActivity.EXTRA_SOURCE", UiStackManager.class.getSimpleName())
                        .putExtra("tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION", true));
                return true;
            } else {
                return false;
            }
        }
    }

    public final void popTopCard() {
        Logger.d(TAG, "Popping top view");
        cardStack.popFragment();
    }

    public final void popCard(ResultCallback2 fragment) {
        Logger.d(TAG, "Popping view: " + fragment.getClass().getSimpleName());
        cardStack.removeFragment((Fragment) fragment);
    }

    public final void resetStack() {
        FragmentActivity activity = getFragmentActivity();
        if (activity != null) {
            Logger.d(TAG, "Resetting Stack");
            cardStack.resetStack(activity);
        }
    }

    public final void logState(String str) {
        Logger.d(TAG, "\n-----------------------------\n" + str + toString());
    }

    public final void queueCard(ResultCallback2 fragment, boolean z2) {
        Logger.d(TAG, "Queuing view transaction");
        pendingTransactions.add(new Pair<>(fragment, z2));
    }

    public CastIntroductionContract.CastIntroductionCard requestCastIntroduction(CastIntroductionContract.CastIntroductionRequest request) {

        // Returns null without creating a card when an introduction card is already on top, so
        // repeated requests do not stack duplicates.
        if (cardStack.peekTop() instanceof CastIntroductionContract.CastIntroductionCard) {
            return null;
        }

        tracker.markShown(CardType.CAST_INTRODUCTION);
        CastIntroductionContract.CastIntroductionCard fragment = (CastIntroductionContract.CastIntroductionCard) createCard(CastIntroductionContract.CastIntroductionCard.class, request);
        showCard(fragment);
        return fragment;
    }

    public PlaylistContract.Presenter requestSmartInstall(PlaylistContract.View2 request) {

        if (cardStack != null && cardStack.getStackSize() > 0
                && cardStack.peekTop() instanceof PlaylistContract.Presenter) {
            return null;
        }

        tracker.markShown(CardType.SMART_INSTALL);
        PlaylistContract.Presenter fragment = (PlaylistContract.Presenter) createCard(PlaylistContract.Presenter.class, request);
        showCard(fragment);
        return fragment;
    }

    /**
     * Unlike most requests, this one neither checks the top card nor marks the tracker, so each
     * call pushes a new connection card.
     */
    public FirstTimeHelpContract.ConnectionCard requestConnectionCard(FirstTimeHelpContract.ConnectionCardRequest request) {

        FirstTimeHelpContract.ConnectionCard fragment = (FirstTimeHelpContract.ConnectionCard) createCard(FirstTimeHelpContract.ConnectionCard.class, request);
        showCard(fragment);

        return fragment;
    }

    public DeviceSelectionCard2.FindingDeviceCard requestFindingDevice(DeviceSelectionCard2.FindingDeviceRequest request) {

        if (cardStack != null && cardStack.getStackSize() > 0
                && cardStack.peekTop() instanceof DeviceSelectionCard2.FindingDeviceCard) {
            return null;
        }

        tracker.markShown(CardType.FINDING_DEVICE);
        DeviceSelectionCard2.FindingDeviceCard fragment = (DeviceSelectionCard2.FindingDeviceCard) createCard(DeviceSelectionCard2.FindingDeviceCard.class, request);
        showCard(fragment);

        return fragment;
    }

    public SmartPlayContract.Presenter requestDeviceSelection(SmartPlayContract.View2 request) {
        tracker.markShown(CardType.DEVICE_SELECTION);
        SmartPlayContract.Presenter fragment = (SmartPlayContract.Presenter) createCard(SmartPlayContract.Presenter.class, request);
        showCard(fragment);
        return fragment;
    }

    public SessionCallbacks.SessionCallbackSource requestDeviceStatus(SessionCallbacks.SessionCallback request) {
        tracker.markShown(CardType.DEVICE_STATUS);
        SessionCallbacks.SessionCallbackSource fragment = (SessionCallbacks.SessionCallbackSource) createCard(SessionCallbacks.SessionCallbackSource.class, request);
        // Shown with the flag set, like the player and sync launch cards; the flag is passed
        // through to showFragment.
        showCardWithFlag(fragment, true);
        return fragment;
    }

    public PairingContract.PairingPresenter requestPairing(PairingContract.PairingView request) {
        tracker.markShown(CardType.PAIRING);
        PairingContract.PairingPresenter fragment = (PairingContract.PairingPresenter) createCard(PairingContract.PairingPresenter.class, request);
        showCard(fragment);
        return fragment;
    }

    public ResponseCallbacks.ResponseCallbackHolder requestAppInstall(ResponseCallbacks.ResponseCallback request) {
        tracker.markShown(CardType.APP_INSTALL);
        ResponseCallbacks.ResponseCallbackHolder fragment = (ResponseCallbacks.ResponseCallbackHolder) createCard(ResponseCallbacks.ResponseCallbackHolder.class, request);
        showCard(fragment);
        return fragment;
    }

    public StateContract.Presenter requestManualAppInstall(StateContract.Listener request) {
        tracker.markShown(CardType.MANUAL_APP_INSTALL);
        StateContract.Presenter fragment = (StateContract.Presenter) createCard(StateContract.Presenter.class, request);
        showCard(fragment);
        return fragment;
    }

    public MultiDeviceSmartInstallContract.Presenter requestGuidedAppInstall(MultiDeviceSmartInstallContract.View2 request) {

        if (cardStack != null && cardStack.getStackSize() > 0
                && cardStack.peekTop() instanceof MultiDeviceSmartInstallContract.Presenter) {
            return null;
        }

        tracker.markShown(CardType.GUIDED_APP_INSTALL);
        MultiDeviceSmartInstallContract.Presenter fragment = (MultiDeviceSmartInstallContract.Presenter) createCard(MultiDeviceSmartInstallContract.Presenter.class, request);
        // Uses the slide-in-left animator, unless the card ends up queued.
        showCardAnimated(fragment, R.animator.vzb_slide_in_left, false);
        return fragment;
    }

    /**
     * No tracker entry is recorded for this card.
     */
    public AppInstallContract.AppInstallPresenter requestAppInstallCard(AppInstallContract.AppInstallView request) {
        AppInstallContract.AppInstallPresenter fragment = (AppInstallContract.AppInstallPresenter) createCard(AppInstallContract.AppInstallPresenter.class, request);
        showCard(fragment);
        return fragment;
    }

    public MediaPlayerContract.Presenter requestPlayer(MediaPlayerContract.View2 request) {
        tracker.markShown(CardType.PLAYER);
        MediaPlayerContract.Presenter fragment = (MediaPlayerContract.Presenter) createCard(MediaPlayerContract.Presenter.class, request);
        // Only this request reports failure: it returns null when the card could be neither shown
        // nor queued.
        if (showCardWithFlag(fragment, true)) {
            return fragment;
        }
        return null;
    }

    public SyncLaunchContract.Presenter requestSyncLaunch(SyncLaunchContract.View2 request) {
        // Recorded under UNEXTENDED_PLAYER rather than PLAYER.
        tracker.markShown(CardType.UNEXTENDED_PLAYER);
        SyncLaunchContract.Presenter fragment = (SyncLaunchContract.Presenter) createCard(SyncLaunchContract.Presenter.class, request);
        showCardWithFlag(fragment, true);
        return fragment;
    }

    public void removeCard(ResultCallback2 card) {
        // Passes true, so removing the only card finishes the activity.
        this.dismissCard2(card, true);
    }

    /**
     * Afterwards the getters return null and showCard returns false until setActivity is called
     * again.
     */
    public void clearReferences() {

        cardStack.clearStack();

        if (fragmentActivity != null) {
            fragmentActivity.clear();
        }

        if (presentedActivity != null) {
            presentedActivity.clear();
        }

        if (otherActivity != null) {
            otherActivity.clear();
        }
    }

    public void onBackPressed2() {
        Logger.d(TAG, "onBackPressed() stack size = " + cardStack.getStackSize());

        // Example: with one card, the pop leaves zero and the activity is finished; with three,
        // two remain and the activity stays open.
        this.popTopCard();
        if (cardStack.getStackSize() < 1) {
            // If this is the last fragment to be dismissed, finish the RemoteActivity directly
            this.dismissAllCards();
        }
    }

    public Fragment getTopCard() {
        return cardStack.peekTop();
    }

    public @NonNull PromptShownTracker getTracker() {
        return tracker;
    }

    public @Nullable FragmentActivity getFragmentActivity() {
        Activity a = (fragmentActivity != null) ? fragmentActivity.get() : null;
        // The instanceof test also yields null once the weak reference has been cleared.
        return (a instanceof FragmentActivity) ? (FragmentActivity) a : null;
    }

    public Activity getPresentedActivity() {
        return (presentedActivity != null) ? presentedActivity.get() : null;
    }

    public Activity getOtherActivity() {
        return (otherActivity != null) ? otherActivity.get() : null;
    }

    public void setActivity(Activity a) {
        // The presented reference is always replaced, but only one of the other two is; the one
        // not chosen keeps its earlier activity.
        presentedActivity = new WeakReference<>(a);
        if (a instanceof RemoteActivity) {
            fragmentActivity = new WeakReference<>((FragmentActivity) a);
        } else {
            otherActivity = new WeakReference<>(a);
        }
        logState("Setting activity");
    }

    public void markForDismissal(ResultCallback2 fragment) {
        this.pendingDismissals.add(fragment);
    }

    public void pruneMarkedCards() {
        // Each marked card is dismissed with the flag off, so pruning never finishes the activity,
        // even when it removes the last card.
        for (ResultCallback2 card : pendingDismissals) {
            Logger.d(TAG, "Pruning cards marked for dismissal");
            dismissCard2(card, false);
        }
        this.pendingDismissals.clear();
    }

    public void dismissAllCards() {
        // Only the RemoteActivity is finished; a presented activity of another kind is left open.
        final Activity a = getFragmentActivity();
        if (a != null) {
            Logger.d(TAG, "Dismissing all cards");
            a.finish();
        }
    }

    @Override
    public String toString() {
        return "\n-----------------------------\n" +
                "PresentedActivity Activity = " + ((presentedActivity != null && presentedActivity.get() != null) ? presentedActivity.get() : "NULL") +
                "\n-----------------------------";
    }

    public void executePendingTransactions() {
        Logger.d(TAG, "Executing pending transactions: " + pendingTransactions.size());
        // Each entry is shown and then removed through the iterator, so entries go out in order
        // and the queue ends empty.
        for (Iterator<Pair<ResultCallback2, Boolean>> it = pendingTransactions.iterator(); it.hasNext(); ) {
            Pair<ResultCallback2, Boolean> next = it.next();
            showCardAnimated(next.first, R.animator.vzb_slide_in_bottom, next.second);
            it.remove();
        }
    }

}
