/*
 * Holds the host's card, workflow and SmartPlay choices as public mutable fields with matching
 * getters and chaining setters. It also holds two string maps of player card settings, one for
 * on-demand video and one for live video. A new instance starts from the defaults set at the field
 * declarations and in the constructor, and getDefaultLayoutForBelsarioFutura only calls that
 * constructor. ChromecastSyncType can also be parsed from text through ofType.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's choice of card layouts, workflow and SmartPlay behaviour
 * ({@link BelsarioOptions.Builder#setLayoutsConfig}, {@link BelsarioContext#setUiConfig}). Start
 * from {@link #getDefaultLayoutForBelsarioFutura()} and change what differs with the setters.
 * Values from the cloud UI config win over these where the config sets them.
 */
public class LayoutsConfig {

    public enum CardLayout {
        OVERLAY, INTERSTITIAL
    }

    public enum CardType {
        CLASSIC, STYLEABLE
    }

    public enum WorkflowType {
        CLASSIC, CHROMECAST
    }

    /**
     * How a video reaches a Chromecast: the default media receiver, a custom channel, or both.
     */
    public enum ChromecastSyncType {
        /**
         * The constant names are the text that ofType accepts.
         */
        GOOGLECAST, GOOGLECAST_CUSTOM_CHANNEL, HYBRID;

        /**
         * Case-insensitive by name.
         *
         * @throws IllegalArgumentException for a null or unknown name
         */
        @NonNull
        public static ChromecastSyncType ofType(String type) {
            // A null name skips the loop and goes straight to the throw.
            if (type != null) {
                for (ChromecastSyncType value : values()) {
                    // The input is trimmed and compared ignoring case, so " hybrid " and "Hybrid"
                    // both give HYBRID, while "cast" matches no constant and throws.
                    if (value.name().equalsIgnoreCase(type.trim())) {
                        return value;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown Chromecast sync type: " + type);
        }
    }

    /**
     * The values assigned here and in the constructor are exactly what
     * getDefaultLayoutForBelsarioFutura returns.
     */
    public WorkflowType workflowType = WorkflowType.CLASSIC;
    public CardLayout cardLayout = CardLayout.OVERLAY;
    /**
     * The interstitial and banner layouts both start as INTERSTITIAL, while the main card layout
     * starts as OVERLAY.
     */
    public CardLayout interstitialLayout = CardLayout.INTERSTITIAL;
    public CardLayout bannerLayout = CardLayout.INTERSTITIAL;
    public boolean usesPlayerCard = false;
    /**
     * The first-time help card and the switch video card both default to the STYLEABLE card type.
     */
    public CardType firstTimeHelpCardType = CardType.STYLEABLE;
    public CardType switchVideoCardType = CardType.STYLEABLE;
    public ChromecastSyncType chromecastSyncType = ChromecastSyncType.HYBRID;
    /** 0 or less shows the SmartPlay card on every play; n shows it on all but every n-th. */
    public int smartPlayCardFrequency = 0;
    /**
     * Help, troubleshooting, both device selection card triggers and the switch video card all
     * start enabled.
     */
    public boolean firstTimeUserHelpEnabled = true;
    public boolean troubleshootingCardsEnabled = true;
    public boolean deviceSelectionCardOnDeepLinkEnabled = true;
    public boolean deviceSelectionCardOnSmartNotificationEnabled = true;
    public boolean switchVideoCardEnabled = true;
    public boolean playOnPhoneOnDisconnectEnabled = false;
    /**
     * This flag and the next two start false and take effect only when the host turns them on.
     */
    public boolean smartPlayPersistedAcrossSessions = false;
    public boolean smartPlayRepeatedUntilDeviceSelected = false;
    public boolean smartPlayInvokingPlayOnLocalDevice = false;
    /**
     * Unlike the SmartPlay flags above, reconnect starts enabled.
     */
    public boolean syncReconnectEnabled = true;
    /**
     * Player card settings by name, for on-demand video: "firstPlayerCard" and "secondPlayerCard"
     * ("extended" or "unextended"), "shouldSuppressPlayerCard" ("yes" hides the player card).
     */
    public final Map<String, String> values = new HashMap<>();
    /** The same for live video. */
    public final Map<String, String> liveValues = new HashMap<>();

    /**
     * Only the two card-size keys are seeded, set to "extended" in both maps.
     * shouldSuppressPlayerCard is absent, so getValue returns null for it until setValue adds it.
     */
    public LayoutsConfig() {
        values.put("firstPlayerCard", "extended");
        values.put("secondPlayerCard", "extended");
        liveValues.put("firstPlayerCard", "extended");
        liveValues.put("secondPlayerCard", "extended");
    }

    /**
     * The SDK's standard layouts; a new object on each call.
     */
    @NonNull
    public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
        // Because each call returns a fresh instance, a host that edits the result does not change
        // the defaults that any other caller gets.
        return new LayoutsConfig();
    }

    // ------------------------------------------------------------------ getters

    public WorkflowType getWorkflowType() {
        // Each getter returns the field as it is at call time, so a later setter call or a direct
        // field write shows through.
        return workflowType;
    }

    public CardLayout getCardLayout() {
        return cardLayout;
    }

    public CardLayout getInterstitialLayout() {
        return interstitialLayout;
    }

    public CardLayout getBannerLayout() {
        return bannerLayout;
    }

    public boolean usesPlayerCard() {
        return usesPlayerCard;
    }

    public CardType getFirstTimeHelpCardType() {
        return firstTimeHelpCardType;
    }

    public CardType getSwitchVideoCardType() {
        return switchVideoCardType;
    }

    public ChromecastSyncType getChromecastSyncType() {
        return chromecastSyncType;
    }

    public int getSmartPlayCardFrequency() {
        return smartPlayCardFrequency;
    }

    public boolean isFirstTimeUserHelpEnabled() {
        return firstTimeUserHelpEnabled;
    }

    public boolean isTroubleshootingCardsEnabled() {
        return troubleshootingCardsEnabled;
    }

    public boolean isDeviceSelectionCardOnDeepLinkEnabled() {
        return deviceSelectionCardOnDeepLinkEnabled;
    }

    public boolean isDeviceSelectionCardOnSmartNotificationEnabled() {
        return deviceSelectionCardOnSmartNotificationEnabled;
    }

    public boolean isSwitchVideoCardEnabled() {
        return switchVideoCardEnabled;
    }

    public boolean isPlayOnPhoneOnDisconnectEnabled() {
        return playOnPhoneOnDisconnectEnabled;
    }

    public boolean isSmartPlayPersistedAcrossSessions() {
        return smartPlayPersistedAcrossSessions;
    }

    public boolean isSmartPlayRepeatedUntilDeviceSelected() {
        return smartPlayRepeatedUntilDeviceSelected;
    }

    public boolean isSmartPlayInvokingPlayOnLocalDevice() {
        return smartPlayInvokingPlayOnLocalDevice;
    }

    public boolean isSyncReconnectEnabled() {
        return syncReconnectEnabled;
    }

    /**
     * A player card setting for live or on-demand video, or null when it is not set.
     */
    @Nullable
    public String getValue(String key, boolean isLive) {
        // The flag only picks which map to read. On a new instance, getValue("firstPlayerCard",
        // true) gives "extended" and getValue("shouldSuppressPlayerCard", false) gives null.
        return (isLive ? liveValues : values).get(key);
    }

    // ------------------------------------------------------------------ setters (for the host)

    public LayoutsConfig setWorkflowType(@NonNull WorkflowType workflowType) {
        // Every setter stores its argument and returns this, so calls chain, for example
        // getDefaultLayoutForBelsarioFutura().setCardLayout(CardLayout.INTERSTITIAL).setUsesPlayerCard(true).
        this.workflowType = workflowType;
        return this;
    }

    public LayoutsConfig setCardLayout(@NonNull CardLayout cardLayout) {
        this.cardLayout = cardLayout;
        return this;
    }

    public LayoutsConfig setInterstitialLayout(@NonNull CardLayout interstitialLayout) {
        this.interstitialLayout = interstitialLayout;
        return this;
    }

    public LayoutsConfig setBannerLayout(@NonNull CardLayout bannerLayout) {
        this.bannerLayout = bannerLayout;
        return this;
    }

    public LayoutsConfig setUsesPlayerCard(boolean usesPlayerCard) {
        this.usesPlayerCard = usesPlayerCard;
        return this;
    }

    public LayoutsConfig setFirstTimeHelpCardType(@NonNull CardType cardType) {
        this.firstTimeHelpCardType = cardType;
        return this;
    }

    public LayoutsConfig setSwitchVideoCardType(@NonNull CardType cardType) {
        this.switchVideoCardType = cardType;
        return this;
    }

    public LayoutsConfig setChromecastSyncType(@NonNull ChromecastSyncType chromecastSyncType) {
        this.chromecastSyncType = chromecastSyncType;
        return this;
    }

    /**
     * The value is stored unchanged, since no range check runs here, so a negative number is kept
     * as given.
     */
    public LayoutsConfig setSmartPlayCardFrequency(int smartPlayCardFrequency) {
        this.smartPlayCardFrequency = smartPlayCardFrequency;
        return this;
    }

    public LayoutsConfig setFirstTimeUserHelpEnabled(boolean enabled) {
        this.firstTimeUserHelpEnabled = enabled;
        return this;
    }

    public LayoutsConfig setTroubleshootingCardsEnabled(boolean enabled) {
        this.troubleshootingCardsEnabled = enabled;
        return this;
    }

    public LayoutsConfig setDeviceSelectionCardOnDeepLinkEnabled(boolean enabled) {
        this.deviceSelectionCardOnDeepLinkEnabled = enabled;
        return this;
    }

    public LayoutsConfig setDeviceSelectionCardOnSmartNotificationEnabled(boolean enabled) {
        this.deviceSelectionCardOnSmartNotificationEnabled = enabled;
        return this;
    }

    public LayoutsConfig setSwitchVideoCardEnabled(boolean enabled) {
        this.switchVideoCardEnabled = enabled;
        return this;
    }

    public LayoutsConfig setPlayOnPhoneOnDisconnectEnabled(boolean enabled) {
        this.playOnPhoneOnDisconnectEnabled = enabled;
        return this;
    }

    public LayoutsConfig setSmartPlayPersistedAcrossSessions(boolean enabled) {
        this.smartPlayPersistedAcrossSessions = enabled;
        return this;
    }

    public LayoutsConfig setSmartPlayRepeatedUntilDeviceSelected(boolean enabled) {
        this.smartPlayRepeatedUntilDeviceSelected = enabled;
        return this;
    }

    public LayoutsConfig setSmartPlayInvokingPlayOnLocalDevice(boolean enabled) {
        this.smartPlayInvokingPlayOnLocalDevice = enabled;
        return this;
    }

    public LayoutsConfig setSyncReconnectEnabled(boolean enabled) {
        this.syncReconnectEnabled = enabled;
        return this;
    }

    /**
     * Writes only the chosen map and replaces any earlier value for the key. For example,
     * setValue("firstPlayerCard", false, "unextended") leaves the live map's "extended" untouched.
     */
    public LayoutsConfig setValue(@NonNull String key, boolean isLive, @NonNull String value) {
        (isLive ? liveValues : values).put(key, value);
        return this;
    }
}
