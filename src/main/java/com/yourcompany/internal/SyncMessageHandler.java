package com.yourcompany.internal;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;

/**
 * State registered as a sync message receiver; onReceive takes no action.
 */
public class SyncMessageHandler extends BaseState implements SyncMessageEmitter.SyncMessageReceiver {

    public SyncMessageHandler(State parent) {
        super(parent);
    }

    @Override
    public void onReceive(SyncMessage message) {

    }
}
