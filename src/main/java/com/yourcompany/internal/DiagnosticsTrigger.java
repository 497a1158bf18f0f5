/*
 * Registers itself with the app state monitor when constructed. On each foreground event it starts
 * a diagnostics check unless the previous one is still in progress. The running flag is raised
 * before execute and cleared by either callback, so a new check starts only after the prior one
 * has reported success or failure.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class DiagnosticsTrigger implements AppStateListener {

    public static final String TAG = "v3";

    public boolean running = false;

    public DiagnosticsCheckCommand diagnosticsCommand;

    public DiagnosticsTrigger() {
        AppStateMonitor monitor = AppStateMonitor.getInstance();
        monitor.addListener(this);
    }

    @Override
    public void onForeground() {
        Logger.v(TAG, "App is in foreground");
        if (!running) {
            Logger.d(TAG, "Running diagnostics since app is in foreground");

            running = true;
            diagnosticsCommand = new DiagnosticsCheckCommand();
            // 2 * 60 * 1000L is 120000 milliseconds, a two-minute limit on the check.
            diagnosticsCommand.setTimeout(2 * 60 * 1000L);
            diagnosticsCommand.execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    running = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    running = false;
                }
            });
        }
        else {
            Logger.w(TAG, "SKIPPING diagnostics because current command is in progress");
        }
    }

    @Override
    public void onBackground() {
        Logger.v(TAG, "App is in background");
    }
}
