/*
 * Player-card presenter that, after each media display, may hand the session over to
 * ExtendPlayerSession based on layout settings, and that forwards sync video-status messages to
 * its card while holding back hello requests.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class FilteringSyncReceiver extends PlayerCardPresenter {

    public FilteringSyncReceiver(StateNode state) {
        super(state);
    }

    @Override
    public void showMedia(AppVideo media, long currentTime) {
        super.showMedia(media, currentTime);
        // Liveness comes from the session's current video, not the media argument; with no current
        // video it stays false.
        boolean isLiveMedia = false;
        AppVideo element = VideoSessionManager.getInstance().getCurrentVideo();

        if (element != null) {
            isLiveMedia = element.isLive();
        }

        LayoutsConfig config = UiConfigManager.getLayoutsConfig();

        boolean firstUnextended = config.getValue("firstPlayerCard", isLiveMedia).equalsIgnoreCase("unextended");
        boolean secondUnextended = config.getValue("secondPlayerCard", isLiveMedia).equalsIgnoreCase("unextended");

        // Either card set to "unextended" (any letter case) stops the session from ending on
        // finish and finishes into an ExtendPlayerSession.
        if (firstUnextended || secondUnextended) {
            endSessionOnFinish = false;
            onFinish(new ExtendPlayerSession(this));
        }
    }

    @Override
    public void onReceive(SyncMessage message) {
        // The parent sees every message, hello requests included; the filtering below only affects
        // what reaches the card.
        super.onReceive(message);

        if (message instanceof VideoStatusMessage) {
            // Hello requests are not forwarded to the player card.
            if ("hello".equalsIgnoreCase(message.getName()) && "req".equalsIgnoreCase(message.getType())) {
                Logger.i(classSimpleName, "onReceive - filtering hello requests");
                return;
            }
            // playerCard must implement MediaPlayerContract.Presenter, or the cast throws
            // ClassCastException.
            if (this.card != null) {
                ((MediaPlayerContract.Presenter) this.card).onVideoStatus((VideoStatusMessage) message);
            }
        }
    }


}
