package com.yourcompany.internal;

import tv.belsario.config.api.ConfigManager;

/**
 * SmartPlay settings read from the fetched config. The legacy smartPlay API asks it whether the
 * target pre-check (play on the phone when no TV can be the target) is turned off.
 */
public class SmartPlaySettings {

    public static final String TARGET_PRE_CHECK_DISABLED = "smartPlay.isTargetPreCheckDisabled";

    public static SmartPlaySettings instance;

    public static synchronized SmartPlaySettings getInstance() {
        if (instance == null) {
            instance = new SmartPlaySettings();
        }
        return instance;
    }

    /**
     * False, so the pre-check runs, unless the config turns it off.
     */
    public boolean isTargetPreCheckDisabled() {
        return ConfigManager.getInstance().getFeatureBooleanConfig(TARGET_PRE_CHECK_DISABLED, false);
    }
}
