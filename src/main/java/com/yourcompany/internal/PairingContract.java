/*
 * Declares the view and presenter roles of the PIN pairing screen. The presenter reacts to PIN
 * input, cancel and confirmation, and the view shows messages or a loading state.
 */
package com.yourcompany.internal;

public interface PairingContract {

    interface PairingView extends CardDismissListener {
        void showMessage(String title);
        void showLoading();
    }

    interface PairingPresenter extends ResultCallback2<PairingView> {
        void onPinEntered(String pin);
        void onCancel();

        void onPinSubmitted(String pin);

        void onPairingConfirmed();

        void setErrorMessage(String message);

        void onPinCompleted(String pin);

        void onPinNumberClicked(int number);
    }
}
