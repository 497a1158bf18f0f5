package com.yourcompany.internal;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Runs a check command first. If the check reports false, the callback gets that result.
 * If it reports true, a wait command with a 15s timeout is run, and once it succeeds or fails
 * the diagnostics command is run with the callback.
 * A failure of the check command is only logged.
 */
public class DiagnosticsCheckCommand extends Command<Boolean> {

    public static final String TAG = "na";

    public DiagnosticCommand lastDiagnosticsCommand;
    public NoOpCommand waitCommand;
    public WaitForDiagnosticsCallback waitCallback;
    public SdkInitDiagnosticsCommand diagnosticsCommand;

    /**
     * The check, the wait and the diagnostics run one after another, each started from the
     * previous callback.
     */
    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        lastDiagnosticsCommand = new DiagnosticCommand();
        lastDiagnosticsCommand.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean lastResult) {
                Logger.v(TAG, "CheckLastDiagnosticsTimeCommand onSuccess");
                // lastResult is unboxed here, so a null result throws.
                if (!lastResult) {
                    Logger.w(TAG, "CheckLastDiagnosticsTimeCommand returned FALSE (not running diagnostics)");
                    // A false check ends the sequence; the wait and the diagnostics never run.
                    callback.onSuccess(lastResult);
                    return;
                }
                waitForDiagnostics(callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // The outer callback is never called on this path.
                Logger.i(TAG, "CheckLastDiagnosticsTimeCommand onFailure " + error.toString()); // Ignore errors
            }
        });
    }

    public void waitForDiagnostics(final ICommandCallback<Boolean> callback) {
        waitCommand = new NoOpCommand();
        // Timeout in milliseconds: 15000 = 15 s.
        waitCommand.setTimeout(15000L);
        waitCallback = new WaitForDiagnosticsCallback();
        waitCallback.delegate = callback;
        waitCommand.execute(waitCallback);
    }

    public class WaitForDiagnosticsCallback implements ICommandCallback<Boolean> {

        public ICommandCallback<Boolean> delegate;

        /**
         * Success and failure of the wait both run the diagnostics with the same delegate, so only
         * the diagnostics result reaches the caller.
         */
        @Override
        public void onSuccess(Boolean result) {
            Logger.i(TAG, "WaitForDiagnosticsCommand onSuccess");
            diagnosticsCommand = new SdkInitDiagnosticsCommand();
            diagnosticsCommand.execute(delegate);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.i(TAG, "WaitForDiagnosticsCommand onFailure (that is ok) " + error.toString()); // Ignore errors
            diagnosticsCommand = new SdkInitDiagnosticsCommand();
            diagnosticsCommand.execute(delegate);
        }
    }
}
