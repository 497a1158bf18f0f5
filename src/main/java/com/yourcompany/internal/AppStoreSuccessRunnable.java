/*
 * Last stage of the app store launch chain: on the UI thread it passes the foreground check result
 * to the original caller, reached through parent.parent.callback.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.Logger;

public class AppStoreSuccessRunnable implements Runnable {
    public final Boolean result;
    public final AppStoreDelayCallback parent;
    public AppStoreSuccessRunnable(@NonNull AppStoreDelayCallback parent, Boolean success) {
        this.parent = parent;
        this.result = success;
    }

    @Override
    public void run() {
        Logger.v(LgWebOsSession.TAG, "Calling launch app store success");
        parent.parent.callback.onSuccess(result);
    }
}
