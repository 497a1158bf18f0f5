/*
 * Decides whether a diagnostic run is due and reports the answer through the callback. If more
 * than INTERVAL_MS has passed since the time kept in PreferenceStore, it stores the current time
 * and reports true; otherwise it reports false and stores nothing.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class DiagnosticCommand extends Command<Boolean> {

    public final static String TAG = "n1";
    public static final String KEY_LAST_DIAGNOSTIC_TIME = "belsario_lastDiagnosticTime";
    // Currently Diagnostic Runs every 5 days
    public final long INTERVAL_MS = 1_000L * 60 * 60 * 24 * 5;

    @Override
    public void action(final ICommandCallback<Boolean> cb) {

        Long lastTimeDiagnosticRan= getLastDiagnosticTime();
        Long now = System.currentTimeMillis();
        Logger.d(TAG, "Gap in milliseconds measured:" + (now - lastTimeDiagnosticRan) + " threshold:" + INTERVAL_MS);
        // INTERVAL_MS is 1,000 × 60 × 60 × 24 × 5 = 432,000,000 ms. The test is strict, so a gap
        // of exactly that length still reports false.
        if (now - lastTimeDiagnosticRan > INTERVAL_MS) {
            storeLastDiagnosticTime(now);
            cb.onSuccess(true);
        } else {
            cb.onSuccess(false);
        }
    }

    public final void storeLastDiagnosticTime(final Long lastDiagnosticRun) {
        PreferenceStore.setLong(KEY_LAST_DIAGNOSTIC_TIME, lastDiagnosticRun);
    }

    public final Long getLastDiagnosticTime() {
        return PreferenceStore.getLong(KEY_LAST_DIAGNOSTIC_TIME);
    }

}
