/*
 * Declares async Boolean status queries, optionally for a named app, answered through a command
 * callback.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;

public interface AsyncCommandHost {

    void queryStatus(ICommandCallback<Boolean> cb);

    void queryStatusFor(String forApp, ICommandCallback<Boolean> cb);


}
