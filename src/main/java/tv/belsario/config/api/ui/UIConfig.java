/*
 * Reads optional UI settings from the "uiConfig" JSON object given to the constructor, answering
 * each query from that object on every call. Each flag pairs a presence check, which accepts only
 * a JSON boolean, with a getter that falls back to false. The two counts pair a check that accepts
 * only a JSON number with a getter that falls back to 0. A caller should read hasX first, because
 * false or 0 from a getter alone cannot tell an absent key from a set one.
 */
package tv.belsario.config.api.ui;

import org.json.JSONObject;

/**
 * The config's "uiConfig" section: UI settings the backend may set for the app. Each hasX tells
 * whether the config sets X; the getter is meaningful only then.
 */
public class UIConfig {
    /**
     * The constructor stores this reference, so later changes to the same object show up in the
     * getters.
     */
    private final JSONObject json;

    /**
     * Every method reads json, so a null object makes each call throw NullPointerException.
     */
    public UIConfig(JSONObject json) {
        this.json = json;
    }

    public boolean hasShouldShowFirstTimeUserHelp() {
        return has("shouldShowFirstTimeUserHelp");
    }

    public boolean shouldShowFirstTimeUserHelpCard() {
        // A missing key or a JSON null gives false. For example, {} gives false for both the check
        // and this getter, while {"shouldShowFirstTimeUserHelp": true} gives true for both.
        return json.optBoolean("shouldShowFirstTimeUserHelp");
    }

    public boolean hasShouldShowTroubleshootingCards() {
        return has("shouldShowTroubleshootingCards");
    }

    public boolean shouldShowTroubleshootingCards() {
        return json.optBoolean("shouldShowTroubleshootingCards");
    }

    public boolean hasShouldShowDeviceSelectionCardOnDeepLink() {
        return has("shouldShowDeviceSelectionCardOnDeepLink");
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return json.optBoolean("shouldShowDeviceSelectionCardOnDeepLink");
    }

    public boolean hasShouldShowDeviceSelectionCardOnSmartNotification() {
        return has("shouldShowDeviceSelectionCardOnSmartNotification");
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return json.optBoolean("shouldShowDeviceSelectionCardOnSmartNotification");
    }

    public boolean hasShouldShowSwitchVideoCard() {
        return has("shouldShowSwitchVideoCard");
    }

    public boolean shouldShowSwitchVideoCard() {
        return json.optBoolean("shouldShowSwitchVideoCard");
    }

    public boolean hasShouldPlayOnPhoneOnDisconnect() {
        return has("shouldPlayOnPhoneOnDisconnect");
    }

    public boolean shouldPlayOnPhoneOnDisconnect() {
        return json.optBoolean("shouldPlayOnPhoneOnDisconnect");
    }

    public boolean hasSmartPlayCardFrequency() {
        // Only a JSON number counts here, so a quoted value such as "3" makes this false.
        return json.opt("smartPlayCardFrequency") instanceof Number;
    }

    public int getSmartPlayCardFrequency() {
        // optInt takes the number's int value, so 3 gives 3 and 2.7 gives 2; a missing key gives
        // 0.
        return json.optInt("smartPlayCardFrequency");
    }

    public boolean hasShouldPersistSmartPlayAcrossSessions() {
        return has("shouldPersistSmartPlayAcrossSessions");
    }

    public boolean shouldPersistSmartPlayAcrossSessions() {
        return json.optBoolean("shouldPersistSmartPlayAcrossSessions");
    }

    public boolean hasShouldRepeatSmartPlayUntilUserSelectsDevice() {
        return has("shouldRepeatSmartPlayUntilUserSelectsDevice");
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return json.optBoolean("shouldRepeatSmartPlayUntilUserSelectsDevice");
    }

    public boolean hasShouldSmartPlayInvokePlayOnLocalDevice() {
        return has("shouldSmartPlayInvokePlayOnLocalDevice");
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return json.optBoolean("shouldSmartPlayInvokePlayOnLocalDevice");
    }

    public boolean hasShouldSyncReconnect() {
        return has("shouldSyncReconnect");
    }

    public boolean shouldSyncReconnect() {
        return json.optBoolean("shouldSyncReconnect");
    }

    public boolean hasShouldShowSmartInstallCard() {
        return has("shouldShowSmartInstallCard");
    }

    public boolean shouldShowSmartInstallCard() {
        return json.optBoolean("shouldShowSmartInstallCard");
    }

    public boolean hasSmartInstallCardMinGapInDays() {
        // Checked as a Number, like the frequency, so a quoted value counts as unset.
        return json.opt("smartInstallCardMinGapInDays") instanceof Number;
    }

    public int getSmartInstallCardMinGapInDays() {
        return json.optInt("smartInstallCardMinGapInDays");
    }

    /**
     * Per device type settings of the smart install card ("cardConfig") and of the guided install
     * ("screenConfig"), keyed by the device type's config key; null when the config has none.
     */
    public JSONObject getCardConfig() {
        return json.optJSONObject("cardConfig");
    }

    public JSONObject getScreenConfig() {
        // Works like getCardConfig: a missing entry, or one that is not a JSON object, gives null.
        return json.optJSONObject("screenConfig");
    }

    private boolean has(String key) {
        // A value stored as a string, such as "true", counts as unset here, so every flag needs a
        // real JSON boolean.
        return json.opt(key) instanceof Boolean;
    }
}
