/*
 * Readiness contract with a synchronous isReady query and an asynchronous checkReady that reports
 * a Boolean.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;

public interface ReadinessCheck {
    boolean isReady();

    void checkReady(ICommandCallback<Boolean> cb);
}
