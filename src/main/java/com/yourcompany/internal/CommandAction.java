/*
 * Single-method contract that runs some work and reports a T through the callback.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;

public interface CommandAction<T> {

    void execute(ICommandCallback<T> callback);

}
