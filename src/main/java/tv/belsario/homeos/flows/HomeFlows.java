package tv.belsario.homeos.flows;

import androidx.annotation.NonNull;

/**
 * Casting flows the host starts itself ({@code BelsarioContext.getHomeFlows()}).
 */
public abstract class HomeFlows {

    /**
     * Starts a flow; it shows its cards in the options' activity. Ignored while the SDK is
     * inactive.
     */
    public abstract void startFlow(@NonNull HomeFlowType type, @NonNull HomeFlowState state, @NonNull HomeFlowOptions options);
}
