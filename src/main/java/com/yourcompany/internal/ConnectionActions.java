/*
 * Declares a device's session, connection, pairing and state checks, either as immediate boolean
 * queries or as asynchronous ones answered through an ICommandCallback.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;

public interface ConnectionActions {

    boolean isSessionActive();

    void checkSessionActive(ICommandCallback<Boolean> callback);

    boolean isConnectionReady();

    void checkConnectionReady(ICommandCallback<Boolean> callback);

    void checkPairingState(ICommandCallback<Boolean> callback);

    void checkDeviceState(ICommandCallback<Boolean> callback);
}
