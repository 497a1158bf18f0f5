/*
 * Handles the start-pairing reply inside checkAndStartPairing. A positive token is stored on the
 * helper with the current time, and the caller gets false, meaning not previously paired. A zero
 * or negative token is still accepted if the helper holds a positive token stamped within the last
 * 60000 ms, and that stamp is refreshed. Otherwise the caller gets a pairing-in-progress failure.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class StartPairingCallback implements ICommandCallback<Integer> {

    public final CheckAndStartCallback checkAndStart;

    public StartPairingCallback(CheckAndStartCallback checkAndStart) {
        this.checkAndStart = checkAndStart;
    }

    @Override
    public void onSuccess(Integer token) {

        Logger.v(PairingHelper.TAG, "Start pairing success with token " + token);

        if (token > 0) {
            checkAndStart.helper.pairingToken = token;
            checkAndStart.helper.tokenTimestamp = System.currentTimeMillis();
            // False here matches the check's "not already paired" result, telling the caller
            // pairing has started.
            checkAndStart.callback.onSuccess(false);
            return;
        }

        // a zero token is accepted while a previous token is at most one minute old
        long timeSinceTokenTimestamp = System.currentTimeMillis() - checkAndStart.helper.tokenTimestamp;
        if (timeSinceTokenTimestamp <= 60000L && checkAndStart.helper.pairingToken > 0) {
            Logger.v(PairingHelper.TAG, "Got token=0 but have valid older token = " + checkAndStart.helper.pairingToken + " obtained " + timeSinceTokenTimestamp + " milliseconds ago");
            checkAndStart.helper.tokenTimestamp = System.currentTimeMillis();
            checkAndStart.callback.onSuccess(false);
            return;
        }

        Logger.w(PairingHelper.TAG, "Start pairing failed perhaps because pairing is already in progress");
        checkAndStart.callback.onFailure(BelsarioError.newError("COMMAND_FAILED_PAIRING_IN_PROGRESS", "Pairing in progress"));
    }

    @Override
    public void onFailure(BelsarioError error) {

        Logger.v(PairingHelper.TAG, "Start pairing failure");

        checkAndStart.callback.onFailure(error);
    }
}
