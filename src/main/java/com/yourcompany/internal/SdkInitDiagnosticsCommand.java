package com.yourcompany.internal;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.analytics.MetricsInfoProvider;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The diagnostics run: reports the SDK's state (active or not, with the core metrics: network,
 * screens, selection, video) as an SDK_INIT_DIAGNOSTICS event and sends it at once. Completes
 * with true when metrics were on to take the report, false when they were off.
 */
public class SdkInitDiagnosticsCommand extends Command<Boolean> {

    public static final String TAG = "SdkInitDiagnostics";

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        MetricsProperties properties = new MetricsInfoProvider().getCoreMetricsProperties();
        properties.put(MetricsProperties.Key.SDK_ACTIVE, BelsarioContext.getInstance().isActive());

        boolean reported = MetricsLogger.isEnabled();
        Logger.i(TAG, "Diagnostics " + (reported ? "reported" : "not reported, metrics are off") + ": " + properties);
        MetricsLogger.logEvent(MetricsEvent.SDK_INIT_DIAGNOSTICS, properties);
        MetricsLogger.flush();
        callback.onSuccess(reported);
    }
}
