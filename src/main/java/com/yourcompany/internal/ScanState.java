package com.yourcompany.internal;

import tv.belsario.utils.Logger;

/**
 * Checks, before the video is sent, that the screen the flow connected is still connected; if not,
 * the flow ends on the phone (FinishMessage). While the screen plays another video, the switch
 * video card asks first (when the settings show it): confirming goes on to send the requested
 * video, cancelling keeps the playing one (its player card follows).
 */
public class ScanState extends BaseState implements AppInstallContract.AppInstallView {

    public ScanState(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode previous) {
        if (!super.start(previous)) {
            return false;
        }

        if (ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            AppVideo current = VideoSessionManager.getInstance().getCurrentVideo();
            AppVideo requested = VideoSessionManager.getInstance().getRequestedVideo();
            if (current != null && requested != null && !current.getGuid().equals(requested.getGuid())
                    // isReconnectEnabled is the switch video card setting (shouldShowSwitchVideoCard).
                    && SettingsFacade.getInstance().isReconnectEnabled()) {
                card = UiConfigManager.getUiStackManager().requestAppInstallCard(this);
                return true;
            }
            onFinish();
        } else {
            Logger.d(TAG, "Screen no longer connected, playing on phone");
            onFinish(new FinishMessage(this));
        }
        return true;
    }

    /** The user confirmed the switch: the requested video is sent next. */
    @Override
    public void onRetry() {
        onFinish();
    }

    /** The user keeps the video that plays: it becomes the requested one, so nothing is sent. */
    @Override
    public void onSkip() {
        VideoSessionManager.getInstance().saveCurrentToRequested();
        onFinish();
    }

    /**
     * A switch card dismissed while it asks keeps the video that plays, as cancelling does; the
     * card going away after an answer is no second answer.
     */
    @Override
    public boolean onDismiss() {
        if (!isStateStartedOrResumed()) {
            return false;
        }
        onSkip();
        return true;
    }
}
