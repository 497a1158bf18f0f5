package tv.belsario.config.api;

/**
 * The kind of TV app a device type runs: a plain receiver, or a receiver that hosts applets. The
 * device config's "targetAppType".
 */
public enum TargetAppType {
    RECEIVER,
    RECEIVER_WITH_APPLETS;

    /** The type named by the config value, in any letter case; anything else is RECEIVER. */
    public static TargetAppType fromString(String value) {
        return RECEIVER_WITH_APPLETS.name().equalsIgnoreCase(value) ? RECEIVER_WITH_APPLETS : RECEIVER;
    }
}
