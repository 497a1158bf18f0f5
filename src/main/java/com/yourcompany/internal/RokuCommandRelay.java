package com.yourcompany.internal;

import androidx.annotation.Nullable;

import java.util.ArrayDeque;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Roku takes one ECP keypress at a time: keys tapped quickly are queued and handed to the
 * delegate one after the other, each once the previous one has been answered, so they arrive in
 * the order they were tapped.
 */
public class RokuCommandRelay extends DeviceCommandRelay {

    public DeviceCommandRelay delegate;

    public final ArrayDeque<Object[]> pending = new ArrayDeque<>();
    public boolean sending;

    @Override
    public void sendCommand(CommandRequest commandRequest, @Nullable ICommandCallback<Boolean> callback) {
        synchronized (pending) {
            pending.add(new Object[]{commandRequest, callback});
            if (sending) {
                return;
            }
            sending = true;
        }
        sendNext();
    }

    @SuppressWarnings("unchecked")
    public final void sendNext() {
        final Object[] next;
        synchronized (pending) {
            next = pending.poll();
            if (next == null) {
                sending = false;
                return;
            }
        }
        final ICommandCallback<Boolean> callback = (ICommandCallback<Boolean>) next[1];
        delegate.sendCommand((CommandRequest) next[0], new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                sendNext();
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
                sendNext();
            }
        });
    }
}
