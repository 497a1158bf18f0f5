/*
 * Boolean command that does nothing and never calls its callback.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class NoOpCommand extends Command<Boolean> {
    @Override
    public void action(ICommandCallback<Boolean> commandCallback) {
        // no-op
    }
}
