package com.yourcompany.internal;

import java.util.Locale;

import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.environment.Environment;
import tv.belsario.utils.Logger;

/**
 * Decides whether the smart play card is due. checkTargetDevice returns the connected screen
 * device, Device.getPhoneDevice(), or null, depending on the checks below.
 */
public class SmartPlayChecker {

    public static final String TAG = "SmartPlayChecker";
    /**
     * Static, so it is shared by all instances and lasts as long as the process. Used only when
     * persistence across sessions is off.
     */
    public static int playCount = 0;

    public SmartPlayOptions options;

    public Device preCheckTargetDevice() {
        Logger.i(TAG, "Smart Play preCheckTargetDevice is called");
        Device checkResult = checkTargetDevice(false);
        if (checkResult == Device.getPhoneDevice()) {
            if (DeviceManager2.getInstance().getSortedDeviceCount() > 0) {
                // No target, but devices exist: this advances the count and ignores the answer.
                shouldShowSmartPlay(true);
            }

            return Device.getPhoneDevice();
        }

        return checkResult;
    }

    public Device checkTargetDeviceNow() {
        return checkTargetDevice(true);
    }
    
    /**
     * Returns true when the frequency is at most 0 or the cycle position is nonzero. Example with
     * frequency 3, not TV-only, playCount 0,1,2,3: positions 0,1,2,0 give false,true,true,false.
     */
    public boolean shouldShowSmartPlay(boolean shouldIncrementCount) {
        int nPlays;
        int nSmartPlayFrequency;

        nSmartPlayFrequency = SettingsFacade.getInstance().getCardCount();

        if (nSmartPlayFrequency > 0) {

            // Get the running count
            if (SettingsFacade.getInstance().isPhoneMode()) {
                // If persistence across sessions is set,
                // we need to load the smartPlayCount from shared preferences
                Logger.i(TAG, "Persistence across sessions is set");
                int nSmartPlays = PreferenceStore.getSmartPlayCount();

                if (SettingsFacade.getInstance().isTvOnly()) {
                    // The stored value is kept already reduced modulo the frequency. TV-only
                    // stores and tests the advanced value. Otherwise it tests the stored value and
                    // stores the next one.
                    nPlays = (nSmartPlays + 1) % nSmartPlayFrequency;
                    nSmartPlays = nPlays;
                } else {
                    nPlays = nSmartPlays;
                    nSmartPlays = (nSmartPlays + 1) % nSmartPlayFrequency;
                }

                if (shouldIncrementCount) {
                    PreferenceStore.setSmartPlayCount(nSmartPlays);
                }

            } else {
                // If Persistence across sessions is not set
                // Retrieve the value from private int in this class
                Logger.i(TAG, "Persistence across sessions is not set");
                Logger.i(TAG, "SmartPlay Count before " + playCount);

                if (SettingsFacade.getInstance().isTvOnly()) {
                    nPlays = (playCount + 1) % nSmartPlayFrequency;
                } else {
                    nPlays = playCount % nSmartPlayFrequency;
                }

                if (shouldIncrementCount) {
                    // playCount keeps growing. The modulo is applied only when it is read.
                    playCount += 1;
                }

                Logger.i(TAG, "SmartPlay Count after " + playCount);

            }

            Logger.v(TAG, String.format(Locale.US, "nPlays = %d | smartPlayFrequency = %d", nPlays, nSmartPlayFrequency));
            if (nPlays != 0) {
                return true;
            }
        } else {
            Logger.i(TAG, "Smart Play Frequency is less or equal to zero");
            return true;
        }

        return false;
    }

    public void resetPlayCount() {
        // After a reset, the next check with frequency 3 gives position 1 in both modes, so it
        // returns true.
        int newPlayCount = SettingsFacade.getInstance().isTvOnly() ? 0 : 1;

        if (!SettingsFacade.getInstance().isPhoneMode()) {
            playCount = newPlayCount;
        } else {
            PreferenceStore.setSmartPlayCount(newPlayCount);
        }
    }

    public SmartPlayOptions getOptions() {
        return this.options;
    }

    public void setOptions(SmartPlayOptions options) {
        this.options = options;
    }

    public final Device checkTargetDevice(boolean shouldIncrementCount) {
        Logger.i(TAG, "Smart Play CheckTargetDevice Started, shouldIncrementPlayCount = " + shouldIncrementCount);

        // The checks run in a fixed order. A connected screen device is returned even when the app
        // forces hide.
        if (!Environment.isConnectedToLocalNetwork()) {
            Logger.i(TAG, "Check -> Not Connected to the local network");

            // Not connected to local network
            return Device.getPhoneDevice();
        }
        Logger.i(TAG, "Check -> Connected to the local network");

        Device screenDevice = ServiceLocator.getInstance().getScreenDevice();
        if (screenDevice != null) {

            // Screen Device is already connected
            return screenDevice;
        }
        Logger.i(TAG, "Check -> Device state is not SCREEN_CONNECTED");

        if (options != null && options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide) {

            // Smart play option from the app is set to force hide
            Logger.i(TAG, "Check -> SmartPlayVisibility is Force Hide");
            return Device.getPhoneDevice();

        } else if (options != null && options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {

            // Smart play option from the app is set to force Show
            Logger.i(TAG, "Check -> SmartPlayVisibility is Force Show, isFromSmartNotificaiton = " + this.options.isFromSmartNotification);
            // Force show resets the count and returns before the device count and the frequency
            // are looked at.
            resetPlayCount();
            return null;
        }

        int deviceAllowedCount = DeviceManager2.getInstance().getSortedDeviceCount();

        if (deviceAllowedCount == 0) {

            // Allowed device count is zero
            Logger.i(TAG, "Check -> Allowed device count is zero");
            return Device.getPhoneDevice();
        }
        int smartPlayFrequency = SettingsFacade.getInstance().getCardCount();

        if (smartPlayFrequency <= 0) {
            // Smart play frequency is set to zero
            Logger.i(TAG, "Check -> Smart Play Frequency is set to zero");
            return Device.getPhoneDevice();
        }
        if (SettingsFacade.getInstance().isTvOnly()) {
            // Repeat Smart Play Prompt until user selects a screen device
            Logger.i(TAG, "Check -> Smart Play Repeat until user selected is set");

            // In TV-only mode the count is read, and possibly advanced, only while the state is
            // PHONE_CONNECTED.
            if (ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED && shouldShowSmartPlay(shouldIncrementCount)) {
                // Phone cast is active, don't show the smart play
                return Device.getPhoneDevice();
            }
            return null;
        } else {
            // Do not Repeat Smart Play Prompt until user selects a screen device
            Logger.i(TAG, "Check -> Smart Play Repeat until user selected is not set");

            boolean showSmartPlay = shouldShowSmartPlay(shouldIncrementCount);

            if (showSmartPlay) {
                return Device.getPhoneDevice();
            } else {
                return null;
            }
        }
    }
}
