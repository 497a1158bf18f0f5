package com.yourcompany.internal;

/**
 * Four members, each taking a String name; two return LogMarker, two return boolean.
 */
public interface IMarkerFactory {
    LogMarker b(String name);

    boolean c(String name);

    boolean a(String name);

    LogMarker d(String name);
}
