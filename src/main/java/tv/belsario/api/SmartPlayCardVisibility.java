package tv.belsario.api;

/**
 * Whether the SmartPlay device selection card is forced on, forced off, or left to the config.
 */
public enum SmartPlayCardVisibility {
    SmartPlayCardVisibilityShowHideBasedOnConfiguration,
    SmartPlayCardVisibilityForceShow,
    SmartPlayCardVisibilityForceHide
}
