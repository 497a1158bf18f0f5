/*
 * Resolves layout flags and counts with a two-level lookup. A value present in the cloud UIConfig
 * from ConfigManager wins; otherwise the layouts config from UiConfigManager is used. Each getter
 * calls getUiConfig() anew, so a config that becomes available later is seen on the next call. A
 * ConfigDBException simply sends the lookup to the fallback. The Chromecast sync type uses a
 * different first source, the screen-device config for the CHROMECAST screen type, with the same
 * fallback. One shared instance is created lazily by getInstance().
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * This is a wrapper that first checks the configs in UIConfig, if present it overrides everything else, otherwise
 * it fallsback to the appConfig in UiConfigManager
 */
public class LayoutsConfigWrapper {

    public static final String TAG = "LayoutsConfigWrapper";

    /**
     * volatile lets other threads that skip the lock see a fully constructed instance in
     * double-checked locking.
     */
    public static volatile LayoutsConfigWrapper instance;
    public static final Object LOCK = new Object();

    public static LayoutsConfigWrapper getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops a second
        // thread that waited on LOCK from creating another instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LayoutsConfigWrapper();
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------------
    // Layout Flags
    // ------------------------------------------------------------------------

    public boolean shouldShowFirstTimeUserHelp() {
        // The has-check separates "not set" from "set to false". An explicit false in UIConfig
        // therefore overrides a true fallback: UIConfig false with layouts true returns false.
        // Each flag method reads the UI config up to three times.
        if (getUiConfig() != null && getUiConfig().hasShouldShowFirstTimeUserHelp()) {
            return getUiConfig().shouldShowFirstTimeUserHelpCard();
        } else {
            return UiConfigManager.getLayoutsConfig().isFirstTimeUserHelpEnabled();
        }
    }

    public boolean shouldShowTroubleshootingCards2() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowTroubleshootingCards()) {
            return getUiConfig().shouldShowTroubleshootingCards();
        } else {
            return UiConfigManager.getLayoutsConfig().isTroubleshootingCardsEnabled();
        }
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink2() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowDeviceSelectionCardOnDeepLink()) {
            return getUiConfig().shouldShowDeviceSelectionCardOnDeepLink();
        } else {
            return UiConfigManager.getLayoutsConfig().isDeviceSelectionCardOnDeepLinkEnabled();
        }
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification2() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            return getUiConfig().shouldShowDeviceSelectionCardOnSmartNotification();
        } else {
            return UiConfigManager.getLayoutsConfig().isDeviceSelectionCardOnSmartNotificationEnabled();
        }
    }

    public boolean shouldShowSwitchVideoCard2() {
        if (getUiConfig() != null && getUiConfig().hasShouldShowSwitchVideoCard()) {
            return getUiConfig().shouldShowSwitchVideoCard();
        } else {
            return UiConfigManager.getLayoutsConfig().isSwitchVideoCardEnabled();
        }
    }

    public boolean shouldPlayOnPhoneOnDisconnect2() {
        if (getUiConfig() != null && getUiConfig().hasShouldPlayOnPhoneOnDisconnect()) {
            return getUiConfig().shouldPlayOnPhoneOnDisconnect();
        } else {
            return UiConfigManager.getLayoutsConfig().isPlayOnPhoneOnDisconnectEnabled();
        }
    }

    /**
     * The same override rule applies to the count, so a UIConfig value of 0 replaces a fallback
     * of, say, 5.
     */
    public int getSmartPlayCardFrequency2() {
        if (getUiConfig() != null && getUiConfig().hasSmartPlayCardFrequency()) {
            return getUiConfig().getSmartPlayCardFrequency();
        } else {
            return UiConfigManager.getLayoutsConfig().getSmartPlayCardFrequency();
        }
    }

    public boolean shouldPersistSmartPlayAcrossSessions2() {
        if (getUiConfig() != null && getUiConfig().hasShouldPersistSmartPlayAcrossSessions()) {
            return getUiConfig().shouldPersistSmartPlayAcrossSessions();
        } else {
            return UiConfigManager.getLayoutsConfig().isSmartPlayPersistedAcrossSessions();
        }
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice2() {
        if (getUiConfig() != null && getUiConfig().hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            return getUiConfig().shouldRepeatSmartPlayUntilUserSelectsDevice();
        } else {
            return UiConfigManager.getLayoutsConfig().isSmartPlayRepeatedUntilDeviceSelected();
        }
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice2() {
        if (getUiConfig() != null && getUiConfig().hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            return getUiConfig().shouldSmartPlayInvokePlayOnLocalDevice();
        } else {
            return UiConfigManager.getLayoutsConfig().isSmartPlayInvokingPlayOnLocalDevice();
        }
    }

    public boolean shouldSyncReconnect2() {
        if (getUiConfig() != null && getUiConfig().hasShouldSyncReconnect()) {
            return getUiConfig().shouldSyncReconnect();
        } else {
            return UiConfigManager.getLayoutsConfig().isSyncReconnectEnabled();
        }
    }

    public LayoutsConfig.ChromecastSyncType getChromecastSyncType2() {
        // Check if device type specific layouts config is present
        ScreenDeviceConfig screenDeviceConfig = ScreenType2.fromString(ScreenType2.CHROMECAST.key).getConfig();
        if (screenDeviceConfig != null && screenDeviceConfig.hasSyncMethod()) {
            try {
                // ofType throws IllegalArgumentException for a sync method it does not recognize.
                // That is logged and the appConfig value is returned instead of propagating the
                // exception.
                return LayoutsConfig.ChromecastSyncType.ofType(screenDeviceConfig.getSyncMethod());
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "getChromecastSyncType(): " + e);
            }
        }
        // Otherwise fall back to the appConfig layout value
        return UiConfigManager.getLayoutsConfig().getChromecastSyncType();
    }

    // ------------------------------------------------------------------------
    // UI config
    // ------------------------------------------------------------------------

    public final UIConfig getUiConfig() {
        // Null means "no cloud override", and every caller above then uses the UiConfigManager
        // value.
        UIConfig uiConfig = null;
        try {
            uiConfig = ConfigManager.getInstance().getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(TAG, "UI cloud config not available");
        }
        return uiConfig;
    }
}
