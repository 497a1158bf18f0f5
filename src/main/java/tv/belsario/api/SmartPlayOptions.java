package tv.belsario.api;

/**
 * Options the host passes with a smartPlay request.
 */
public class SmartPlayOptions {
    /**
     * True when the request comes from a smart notification; such a request may go ahead while
     * the SDK is still inactive if the config fetch waiter is enabled.
     */
    public boolean isFromSmartNotification = false;

    public SmartPlayCardVisibility smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration;
}
