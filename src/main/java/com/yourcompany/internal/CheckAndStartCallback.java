/*
 * Links the pairing check to the start of pairing. PairingHelper.checkAndStartPairing passes this
 * as the check's callback, and a false result launches startPairing with a StartPairingCallback
 * that reads helper and callback back from here. A true result or any failure goes straight to the
 * caller's callback.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckAndStartCallback implements ICommandCallback<Boolean> {

    public final PairingHelper helper;
    public final ICommandCallback callback;

    public CheckAndStartCallback(PairingHelper helper, ICommandCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean checkResult) {

        if (checkResult/* already paired */) {

            Logger.i(PairingHelper.TAG, "Already paired");
            callback.onSuccess(checkResult);
            return;
        }

        // Not paired yet; the caller's callback is answered later by StartPairingCallback, not
        // here.
        helper.startPairing(new StartPairingCallback(this));
    }

    @Override
    public void onFailure(BelsarioError error) {

        Logger.v(PairingHelper.TAG, "CheckAndStart pairing failure");
        callback.onFailure(error);
    }
}
