package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Runs a Smart Help check (InitTask for the first-time help card, SmartInstallCheckCommand for the
 * smart install card) and hands its outcome to the state's callback, which shows the card on
 * success.
 */
public class SmartHelpChecker {

    @SuppressWarnings("unchecked")
    public void checkAndShow(@NonNull Command check, @NonNull ICommandCallback callback) {
        check.execute(callback);
    }
}
