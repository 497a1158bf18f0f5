/*
 * Supplies a logger name together with an IMarkerFactory.
 */
package com.yourcompany.internal;

public interface LogMarkerProvider {
    IMarkerFactory getMarkerFactory();

    String getLoggerName();
}
