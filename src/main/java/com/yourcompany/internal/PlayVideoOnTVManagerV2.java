package com.yourcompany.internal;

/**
 * The CHROMECAST workflow's player step (WorkflowClassMapper's choice for SyncMessageHandler): it
 * sends the pending video to the TV and shows the player card as PlayerCardController does; its
 * player card presenter is the workflow's own (FilteringSyncReceiver).
 */
public class PlayVideoOnTVManagerV2 extends PlayerCardController {

    public PlayVideoOnTVManagerV2(StateNode parent) {
        super(parent);
    }
}
