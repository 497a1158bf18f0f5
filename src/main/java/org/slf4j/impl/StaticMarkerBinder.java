package org.slf4j.impl;

import com.yourcompany.internal.IMarkerFactory;
import com.yourcompany.internal.LogMarkerProvider;
import com.yourcompany.internal.NoOpMarkerFactory;

/**
 * The SDK's own marker binding that MarkerFactoryProvider looks up: it hands out the SDK's
 * marker factory (no logging backend is bound, so the no-op one).
 */
public class StaticMarkerBinder implements LogMarkerProvider {

    public static final StaticMarkerBinder SINGLETON = new StaticMarkerBinder();

    private final IMarkerFactory markerFactory = new NoOpMarkerFactory();

    private StaticMarkerBinder() {
    }

    public static StaticMarkerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public IMarkerFactory getMarkerFactory() {
        return markerFactory;
    }

    @Override
    public String getLoggerName() {
        return NoOpMarkerFactory.class.getName();
    }
}
