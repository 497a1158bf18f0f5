/*
 * Records when each prompt card type was last shown, storing a millisecond timestamp in
 * PreferenceStore under the enum constant's name. markShown writes both the given type's key and
 * the ANY key, so ANY tracks the latest call for any card. A stored 0 means never shown: wasShown
 * then returns false, and hoursSince and daysSince return defaults of about a hundred years.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;

/**
 * A class where we can store what dialogs have been shown and when.
 */
public class PromptShownTracker {
    /**
     * 365 * 100 * 24 = 876,000 hours.
     */
    public static final int DEFAULT_HOURS_SINCE = (365 * 100 * 24);
    public static final int DEFAULT_DAYS_SINCE = 365 * 100;
    // Whether any prompt has been marked as shown by this tracker.
    public boolean anyShown = false;

    public PromptShownTracker() {

    }

    public void markShown(@NonNull CardType name) {
        if (name != null) {
            anyShown = true;
            long timeNow = new Date().getTime();
            PreferenceStore.setLong(CardType.ANY.name(), timeNow);
            PreferenceStore.setLong(name.name(), timeNow);
        }
    }

    public boolean wasShown(@NonNull CardType name) {
        return PreferenceStore.getLong(name.name()) > 0;
    }

    public long hoursSince(@NonNull CardType name) {
        if (name == null) {
            return DEFAULT_HOURS_SINCE;
        }
        long time = PreferenceStore.getLong(name.name());
        if (time == 0) {
            return DEFAULT_HOURS_SINCE;
        }
        long now = new Date().getTime();
        long diff = now - time;
        // Integer division truncates: a prompt shown 90 minutes ago gives 5,400,000 / 3,600,000 =
        // 1 hour.
        return diff / (1000 * 60 * 60);
    }

    public long daysSince(@NonNull CardType name) {
        if (name == null) {
            return DEFAULT_DAYS_SINCE;
        }
        long time = PreferenceStore.getLong(name.name());
        if (time == 0) {
            return DEFAULT_DAYS_SINCE;
        }
        long now = new Date().getTime();
        long diff = now - time;
        // 86,400,000 ms per day fits in an int; a prompt shown 47 hours ago gives 1 day.
        return diff / (1000 * 60 * 60 * 24);
    }

    @VisibleForTesting
    public void clearAll() {
        // Only to be used by tests, to reset all stored prompt times.
        PreferenceStore.remove(CardType.ANY.name());
        // Each key is removed by name, so a CardType constant missing from this list keeps its
        // stored time after clearAll.
        PreferenceStore.remove(CardType.CAST_INTRODUCTION.name());
        PreferenceStore.remove(CardType.SMART_INSTALL.name());
        PreferenceStore.remove(CardType.FINDING_DEVICE.name());
        PreferenceStore.remove(CardType.DEVICE_SELECTION.name());
        PreferenceStore.remove(CardType.PAIRING.name());
        PreferenceStore.remove(CardType.MANUAL_APP_INSTALL.name());
        PreferenceStore.remove(CardType.GUIDED_APP_INSTALL.name());
        PreferenceStore.remove(CardType.APP_INSTALL.name());
        PreferenceStore.remove(CardType.DEVICE_STATUS.name());
        PreferenceStore.remove(CardType.PLAYER.name());
        PreferenceStore.remove(CardType.UNEXTENDED_PLAYER.name());
    }
}
