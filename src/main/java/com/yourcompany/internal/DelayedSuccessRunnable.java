/*
 * When run, reports success (true) to the callback held inside the given DIAL/UDAP app-store
 * launch callback.
 */
package com.yourcompany.internal;

public class DelayedSuccessRunnable implements Runnable {

    public final AppStoreLaunchCallback.ForDialUdap launchCallback;

    public DelayedSuccessRunnable(AppStoreLaunchCallback.ForDialUdap callback) {
        launchCallback = callback;
    }

    @Override
    public void run() {
        launchCallback.callback.onSuccess(true);
    }
}
