package tv.belsario.metrics;

/**
 * Where MetricsReporter hands its events: log queues one event, flush sends what is queued.
 */
public interface IMetrics {

    void log(MetricsEvent event, MetricsProperties properties);

    void flush();
}
