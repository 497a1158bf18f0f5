/*
 * Runs the pairing step of a state workflow for the current device. start() finishes at once when
 * the controller reports it is not ready; otherwise it calls checkPairing(false), which queries
 * the controller and then finishes, registers a pairing card on the UI thread, or fails. Once a
 * card exists, showMessage sends the entered value to the controller. An accepted value dismisses
 * the card and finishes. A rejected value schedules a checkPairing(true) retry after 500 ms, held
 * in pendingRunnable so that stop() can cancel it. A broadcast receiver fails the flow when the
 * shared connection state becomes DISCONNECTED.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PairingPresenter extends BaseState implements PairingContract.PairingView {

    /**
     * Set only by scheduleRetry and cleared only by stop(). It is not cleared after the runnable
     * runs, and each scheduleRetry overwrites it.
     */
    public Runnable pendingRunnable;

    public PairingPresenter(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean register() {
        if (!super.register())
            return false;

        // The card is requested only after the base registration succeeds. The returned card is
        // the object later cast to PairingContract.PairingPresenter, and CardType.PAIRING is added
        // to this state's entry point.
        this.card = UiConfigManager.getInstance().requestPairing(this);
        UiConfigManager.getWorkflowManager().getEntryPointState(this).addCardType(CardType.PAIRING);
        return true;
    }


    @Override
    public boolean start(StateNode node) {
        if (!super.start(node))
            return false;

        // FINISH IMMEDIATELY IF THE CONTROLLER IS NOT READY FOR PAIRING
        Device device = ServiceLocator.getInstance().getCurrentDevice();
        // The early finish applies only when a device and controller exist and isReady2() is
        // false. With no device or no controller, checkPairing(false) below returns without
        // querying, so nothing more happens here.
        if (device != null && device.controller != null && !device.controller.isReady2()) {
            ServiceLocator.getInstance().updateState(DeviceConnectionManager.ConnectionState.SCREEN_PAIRING_STARTED);
            onFinish();
            return true;
        }

        // PERFORM INITIAL PAIRING
        checkPairing(false);
       return true;
    }

    @Override
    public boolean stop() {
        // Cancelling the pending retry keeps a delayed checkPairing(true) from running against
        // this state after stop() returns.
        if (pendingRunnable != null) {
            AsyncManager.cancelUIRunnable(pendingRunnable);
            pendingRunnable = null;
        }

        return super.stop();
    }

    @Override
    public void registerReceivers() {
        BroadcastReceiver deviceDisconnectFlowReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceDisconnected();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // Any state change of the selected device reaches onDeviceDisconnected, which fails the
        // flow only when the shared state is DISCONNECTED. Other changes are ignored.
        intentFilter.addAction("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");

        registerReceiver(deviceDisconnectFlowReceiver, intentFilter);
    }

    /* --- PairingContract.PairingView --- */
    @Override
    public void showMessage(final String message) {
        // Without a current device or controller the value is dropped, with no card update and no
        // callback.
        Device device = ServiceLocator.getInstance().getCurrentDevice();
        if (device == null || device.controller == null)
            return;

        if (card != null)
            ((PairingContract.PairingPresenter)card).onPinEntered("Checking...");

        // The outcomes that touch the card or finish the state are posted with
        // AsyncManager.runOnUI. The rejected case only schedules a delayed UI runnable.
        device.controller.queryStatusFor(message, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean res) {
                if (res) {
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(tag, "Finished (success) - pin=" + message + " was accepted.");
                            // Cleared before onFinish() runs, so the finish that follows sees
                            // false. This success path is the only place in this class that clears
                            // it.
                            endSessionOnFinish = false;

                            // DISMISS CARD
                            if (card != null) {
                                Logger.v(tag, "Mark card for dismissal");
                                // The card is first marked for dismissal and then told that
                                // pairing is confirmed, before the state finishes.
                                UiConfigManager.getInstance().markForDismissal(card);
                            }

                            if (card != null) {
                                ((PairingContract.PairingPresenter) card).onPairingConfirmed();
                            }

                            // FINISH
                            onFinish();
                        }
                    });
                } else {
                    Logger.d(tag, "Entered incorrect PIN, try again");
                    // After 500 ms, checkPairing(true) queries the controller again. If the device
                    // is paired, the card is confirmed and the state finishes; if it is still
                    // unpaired, the card's onCancel is called.
                    scheduleRetry(500);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(tag, "Confirm pairing failed with error=" + error.getMessage());
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // The PairingPresenter.this qualifier reaches the outer state's
                        // onFailure(), because the anonymous callback has its own onFailure
                        // method.
                        PairingPresenter.this.onFailure();
                    }
                });
            }
        });
    }

    @Override
    public void showLoading() {
        // Reruns the pairing check on the UI thread in the mode that treats the card as already
        // shown.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        });
    }


    public final void onDeviceDisconnected() {
        DeviceConnectionManager.ConnectionState state = ServiceLocator.getInstance().getState();
        // Reads the shared connection state instead of the intent's contents, so only a
        // DISCONNECTED state leads to onFailure().
        if (state.equals(DeviceConnectionManager.ConnectionState.DISCONNECTED))
            onFailure();
    }

    /**
     * Check device controller for pairing.
     * @param isNotifyFragment flag determining if presenter should notify its view, otherwise will call onFinish()
     */
    public final void checkPairing(boolean isNotifyFragment) {
        // Copied into a final local so the anonymous callbacks below can read it.
        final boolean cardExists = isNotifyFragment;

        Device device = ServiceLocator.getInstance().getCurrentDevice();
        // With no device or no controller the method returns without any callback, so neither
        // onFinish nor onFailure is called.
        BaseDeviceController ctrl = device == null ? null : device.controller;
        if (ctrl == null)
            return;

        // FIRST PERFORM A PAIRING CHECK
        ctrl.queryStatus(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isPaired) {
                if (isPaired) {

                    // IF FRAGMENT ALREADY EXISTS THEN CANCEL FRAGMENT
                    if (cardExists) {
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (card != null)
                                    ((PairingContract.PairingPresenter)card).onPairingConfirmed();

                                onFinish();
                            }
                        });
                    }
                    // FRAGMENT HAS NOT BEEN CREATED YET, SO JUST FINISH
                    else {
                        Logger.d(tag, "Device is already paired");
                        // Called directly on the query callback's thread, unlike the card case,
                        // which posts to the UI thread.
                        onFinish();
                    }
                } else {

                    // PAIRING FRAGMENT ALREADY EXISTS
                    if (cardExists) {
                        Logger.d(tag, "Device requires pairing: updating existing Pairing Fragment");
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (card != null)
                                    ((PairingContract.PairingPresenter) card).onCancel();
                            }
                        });
                    }
                    // REQUIRES PAIRING FRAGMENT CREATION
                    else {
                        Logger.d(tag, "Device requires pairing: starting new Pairing Fragment");
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                // A failing base registration leaves the card unset, and the flow
                                // waits here with no failure reported.
                                register();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                if (belsarioError != null) {
                    String errorCode = belsarioError.getError();
                    // This error code only adds a toast, and only when an activity is presented.
                    // The flow still fails below in either case.
                    if ("COMMAND_FAILED_PAIRING_IN_PROGRESS".equals(errorCode)) {
                        Logger.w(tag, "Start pairing failed because pairing is already in progress");

                        // If pairing, show pairing is already in progress toast
                        final Activity activity = UiConfigManager.getInstance().getPresentedActivity();
                        if (activity != null) {
                            AsyncManager.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.v(tag, "Showing pairing already in progress toast");
                                    Toast.makeText(activity, "Pairing is already in progress. Try again later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }

                // IF PAIRING HAS NOT STARTED YET, THEN CLASSIFY AS PAIRING ERROR AND FAIL FLOW
                if (!cardExists) {
                    // Without a card, onFailure runs directly on the callback's thread; with a
                    // card, it is posted to the UI thread.
                    Logger.d(tag, "Cannot check pairing. No ClassicPairingCardFragment created. Error=" + (belsarioError == null ? null : belsarioError.getMessage()));
                    PairingPresenter.this.onFailure();
                }
                // IF PAIRING HAS ALREADY STARTED, FAIL FLOW ON THE UI THREAD
                else {
                    Logger.d(tag, "Cannot check pairing. Closing ClassicPairingCardFragment. Error=" + (belsarioError == null ? null : belsarioError.getMessage()));
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            PairingPresenter.this.onFailure();
                        }
                    });
                }
            }
        });

    }

    public final void scheduleRetry(long retryMillis) {
        // An earlier stored runnable is replaced without being cancelled, so stop() can cancel
        // only the runnable stored last.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                checkPairing(true);
            }
        };

        AsyncManager.runOnUIDelayed(pendingRunnable, retryMillis);
    }

}
