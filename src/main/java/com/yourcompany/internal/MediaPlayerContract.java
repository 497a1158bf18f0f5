/*
 * Interfaces for a media-player screen: View2 shows media, loading, position, stopped and muted
 * states. Presenter, bound to a View2 through ResultCallback2, takes view-ready and video status
 * messages. Its separate time, duration, pause and loading hooks are deprecated.
 */
package com.yourcompany.internal;

import tv.belsario.sync.message.VideoStatusMessage;

public interface MediaPlayerContract {
  interface View2 extends CardDismissListener {
    void showMedia(AppVideo channelEvent,long position);

    void showMediaLoading();

    void showPosition(long position);

    void showStopped();

    void hideLoading();

    void setMuted(boolean warning);
  }

  interface Presenter extends ResultCallback2<View2> {
    void onViewReady();

    @Deprecated
    void onTimeChanged(long position, long duration);

    @Deprecated
    void onDurationChanged(long duration, long position);

    @Deprecated
    void onPausedByUser();

    @Deprecated
    void onLoading();

    void onVideoStatus(VideoStatusMessage message);
  }
}
