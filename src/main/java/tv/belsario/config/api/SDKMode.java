package tv.belsario.config.api;

/**
 * Whether the backend lets the SDK run for this app: the config's "sdkMode". INACTIVE until a
 * fetch succeeds.
 */
public enum SDKMode {
    ACTIVE,
    INACTIVE;

    /** The mode named by the config value, in any letter case; anything else is INACTIVE. */
    public static SDKMode fromString(String value) {
        return ACTIVE.name().equalsIgnoreCase(value) ? ACTIVE : INACTIVE;
    }
}
