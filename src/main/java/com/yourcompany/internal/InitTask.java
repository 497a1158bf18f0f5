package com.yourcompany.internal;

import androidx.annotation.NonNull;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Decides whether the first-time help (cast introduction) card shows: the layouts enable it, the
 * host has not disabled it, it has not been shown in this run and there is a device to cast to.
 */
public class InitTask extends CallbackCommand<Boolean> {

    @Override
    public void doAction(@NonNull ICommandCallback<Boolean> callback) {
        if (!UiConfigManager.getLayoutsConfig().isFirstTimeUserHelpEnabled() || !PreferenceStore.getShowWalkThrough()) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "First-time help disabled"));
        } else if (UiConfigManager.getUiStackManager().getTracker().wasShown(CardType.CAST_INTRODUCTION)) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "First-time help already shown"));
        } else if (DeviceManager2.getInstance().getSortedDeviceCount() == 0) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
        } else {
            callback.onSuccess(true);
        }
    }
}
