/*
 * Resumable session state under a parent node that can also act as a receiver of
 * SyncMessageEmitter sync messages.
 */
package com.yourcompany.internal;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;

public class SyncMessageHandler extends ResumableSession implements SyncMessageEmitter.SyncMessageReceiver {

    public SyncMessageHandler(StateNode parent) {
        super(parent);
    }

    @Override
    public void onReceive(SyncMessage message) {

    }
}
