/*
 * Interfaces for a playlist screen whose view steps through Device items and hands the loaded list
 * back through PlaylistCallback.
 */
package com.yourcompany.internal;

import java.util.List;

public interface PlaylistContract {

  interface PlaylistCallback {
    void onPlaylistLoaded(List<Device> playlistItems);
  }

  interface View2 extends CardDismissListener {

    Device getCurrentItem();
    void showNext();
    void showPrevious();
    void showItem(Device item);

    void loadPlaylist(PlaylistCallback callback);
  }

  /**
   * Adds nothing beyond binding to a View2 through ResultCallback2.
   */
  interface Presenter extends ResultCallback2<View2> { }
}
