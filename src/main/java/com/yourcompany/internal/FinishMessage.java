package com.yourcompany.internal;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;

/**
 * Ends a flow on the phone: the requested video (if any) is handed to the host app to play on the
 * phone, with the status that the user's choice or the failed TV start gives.
 */
public class FinishMessage extends BaseState {

    public FinishMessage(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode previous) {
        if (!super.start(previous)) {
            return false;
        }

        AppVideo video = VideoSessionManager.getInstance().getRequestedVideo();
        if (video != null) {
            // The phone was chosen, or the TV could not start the video.
            int status = (ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED)
                    ? BelsarioStatus.USER_SELECTED_PLAY_ON_PHONE : BelsarioStatus.GENERIC;
            BelsarioContext.getInstance().playOnPhoneWithStatus(UiConfigManager.getUiStackManager().getPresentedActivity(),
                    video.getAppData(), VideoSessionManager.getInstance().getRequestedPosition(), true, new BelsarioStatus(status));
        }
        onFinish();
        return true;
    }
}
