package tv.belsario.api.analytics;

import android.content.Context;

import org.json.JSONObject;

/**
 * The host app's view of the SDK's analytics (BelsarioContext.getAnalyticsManager()): the core
 * metrics the SDK sends with its own events, for the host to add to its analytics.
 */
public class BelsarioAnalyticsManager {

    public final Context context;

    public BelsarioAnalyticsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The current core metrics (phone, network, screens, selected screen, video), built afresh on
     * each call.
     */
    public JSONObject getCoreMetrics() {
        return new MetricsInfoProvider().getCoreMetricsProperties().getProperties();
    }
}
