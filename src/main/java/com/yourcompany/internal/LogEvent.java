/*
 * Read-only record of one log call, which DelegatingLogger.invokeLog hands to a delegate.
 */
package com.yourcompany.internal;

public interface LogEvent {
    LogLevel getLevel();

    HierarchyNode getMarker();

    String getMessage();

    DelegatingLogger getSource();

    String getFormat();

    String getTag();

    Object[] getArguments();

    long getTimestamp();

    Throwable getThrowable();
}
