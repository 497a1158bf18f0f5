/*
 * Contract for an asynchronous app-installed check and a named status method.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;

public interface AppStatusChecker {
    void checkAppInstalled(ICommandCallback<Boolean> callback);

    String getStatusMethod();
}
