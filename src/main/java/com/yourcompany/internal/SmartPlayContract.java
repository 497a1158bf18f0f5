/*
 * Interfaces for a smart-play screen: the view shows a Device item or loading and supplies play
 * options, and the presenter plays, pauses, stops and seeks.
 */
package com.yourcompany.internal;

import tv.belsario.api.SmartPlayOptions;

public interface SmartPlayContract {

  interface View2 extends CardDismissListener {
    void showMediaItem(Device item);
    void showLoading();
    SmartPlayOptions getPlayOptions();
  }

  interface Presenter extends ResultCallback2<View2> {
    void play();
    void pause();
    void stop();
    void seekTo(int progress);
  }
}
