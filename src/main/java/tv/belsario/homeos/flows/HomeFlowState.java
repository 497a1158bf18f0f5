package tv.belsario.homeos.flows;

/**
 * Where a flow starts: DEFAULT shows the device selection card; SELECT_DEVICE goes straight to
 * the device named in {@link HomeFlowOptions}.
 */
public enum HomeFlowState {
    DEFAULT,
    SELECT_DEVICE
}
