package com.yourcompany.internal;

import tv.belsario.utils.Logger;

/**
 * Checks, before the video is sent, that the screen the flow connected is still connected; if not,
 * the flow ends on the phone (FinishMessage).
 */
public class ScanState extends BaseState {

    public ScanState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode previous) {
        if (!super.start(previous)) {
            return false;
        }

        if (ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            onFinish();
        } else {
            Logger.d(TAG, "Screen no longer connected, playing on phone");
            onFinish(new FinishMessage(this));
        }
        return true;
    }
}
