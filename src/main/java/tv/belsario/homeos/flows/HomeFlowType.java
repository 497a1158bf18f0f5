package tv.belsario.homeos.flows;

/**
 * The flows the host can start through {@link HomeFlows}.
 */
public enum HomeFlowType {
    /** Pick a TV and connect to it. */
    CAST
}
