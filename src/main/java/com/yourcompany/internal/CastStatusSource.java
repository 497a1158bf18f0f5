/*
 * Declares a readiness check, a PIN length, and Boolean status queries answered by callback,
 * overall or per device id.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;

public interface CastStatusSource {

    boolean isReady2();

    int getPinLength();

    void queryStatus(ICommandCallback<Boolean> iCommandCallback);

    void queryStatusFor(String deviceId, ICommandCallback<Boolean> iCommandCallback);

}
