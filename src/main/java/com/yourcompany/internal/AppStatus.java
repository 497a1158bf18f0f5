/*
 * Enumerates the states an app on a device can be reported in.
 */
package com.yourcompany.internal;

public enum AppStatus {
    RUNNING,

    STOPPED,

    INSTALLABLE,

    NOT_AVAILABLE,

    INVALID
}
