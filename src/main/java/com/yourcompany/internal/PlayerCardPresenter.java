/*
 * Shows the media player card for the current video and turns the card's callbacks into
 * VideoSessionManager actions (play, pause, seek, stop) and caption track choices on the connected
 * device's controller. Registering finishes the node at once when there is no video or config
 * suppresses the card, and fails it when the UI stack gives no card. Broadcast receivers react to
 * selected-device and video-info changes, and a weakly held wrapper forwards sync messages to the
 * UI thread. stop finishes the node.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class PlayerCardPresenter extends BaseState
        implements MediaPlayerContract.View2, SyncMessageEmitter.SyncMessageReceiver {

  public SyncMessageEmitter.SyncMessageReceiver syncReceiver;

  public PlayerCardPresenter(StateNode parentNode) {
    super(parentNode);
  }

  @Override
  public boolean register() {
    // Returns true when the card is skipped, since finishing is not a failure. It returns false
    // only when base registration fails or no card is given.
    if (!super.register()) {
      return false;
    }

    if (!shouldShowPlayerCard()) {
      onFinish();
      return true;
    }

    // requestPlayer is passed this presenter as the view; a null card calls onFailure.
    card = UiConfigManager.getUiStackManager().requestPlayer(this);
    if (card == null) {
      onFailure();
      return false;
    }

    return true;
  }

  @Override
  public boolean start() {
    if (!super.start()) {
      return false;
    }

    // The result of register is ignored: start succeeds once the base start does, even if the card
    // could not be shown.
    register();

    return true;
  }

  @Override
  public boolean stop() {
    if (!super.stop()) {
      return false;
    }

    onFinish();

    return true;
  }

  @Override
  public void registerReceivers() {
    super.registerReceivers();

    registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        onSelectedDeviceChanged();
      }
    }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

    registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        onVideoInfoUpdated();
      }
    }, new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));

    // Kept in a field so unregisterReceivers removes the same wrapper. The wrapper holds the
    // presenter only weakly, so this registration does not keep it alive.
    syncReceiver = new WeakSyncMessageReceiver(this);
    ((SyncMessageEmitter) VideoSessionManager.getInstance()).addReceiver(syncReceiver);
  }

  @Override
  public void unregisterReceivers() {
    super.unregisterReceivers();

    ((SyncMessageEmitter) VideoSessionManager.getInstance()).removeReceiver(syncReceiver);
  }

  // Note : It's static since we don't want to have a strong reference to parent Presenter
  public static class WeakSyncMessageReceiver implements SyncMessageEmitter.SyncMessageReceiver {

    public final WeakReference<PlayerCardPresenter> target;

    public WeakSyncMessageReceiver(@NonNull PlayerCardPresenter target) {
      this.target = new WeakReference<>(target);
    }

    /**
     * Each message is posted to the UI thread. If the presenter has been collected by the time the
     * post runs, the message is dropped.
     */
    public void onReceive(final SyncMessage message) {
      AsyncManager.runOnUI(new Runnable() {
        @Override
        public void run() {
          PlayerCardPresenter target = WeakSyncMessageReceiver.this.target.get();
          if (target != null) {
            target.onReceive(message);
          }
        }
      });
    }
  }

  /**
   * Sync messages are only logged; a null message logs "NULL".
   */
  @Override
  public void onReceive(SyncMessage message) {
    // Log received message
    Logger.v(classSimpleName, "Status: " + ((message != null) ? message.getStatus() : "NULL"));
  }

  @Override
  public void showMedia(AppVideo video, long position) {
    // Only logs; nothing else happens for this callback.
    Logger.d(classSimpleName, "Change device clicked");
  }

  @Override
  public void showMediaLoading() {
    // Card callbacks map to session actions: showMediaLoading plays, hideLoading pauses, and
    // showStopped stops with reason "stop_by_user" and also finishes this node.
    Logger.d(classSimpleName, "Play button clicked");
    VideoSessionManager.getInstance().play();
  }

  @Override
  public void hideLoading() {
    Logger.d(classSimpleName, "Pause button clicked");
    VideoSessionManager.getInstance().pause();
  }

  @Override
  public void showStopped() {
    Logger.d(classSimpleName, "Stop button clicked");
    VideoSessionManager.getInstance().stopWithReason("stop_by_user");
    onFinish();
  }

  @Override
  public void setMuted(boolean muted) {
    // true sends a single English track and false sends an empty list. Nothing is sent without a
    // connected device, seek support, track status or a current video.
    Logger.d(classSimpleName, "Closed captions button clicked: enable captions = " + muted);
    Device device = ServiceLocator.getInstance().getConnectedDevice();
    if (device == null) {
      Logger.w(classSimpleName, "Not sending active tracks: connected device = null");
      return;
    }

    BaseDeviceController controller = device.controller;
    if (controller != null && controller.isSeekSupported()) {
      if (controller.getVideoTrackStatus() == null) {
        Logger.w(classSimpleName, "Not sending active tracks: VideoTrackStatus = null");
        return;
      }

      List<VideoTrackInfo> availableTracks = controller.getVideoTrackStatus().getAvailableTracks();

      AppVideo video = VideoSessionManager.getInstance().getCurrentVideo();
      if (video != null) {
        if (muted) {
          // Pick the first English track
          VideoTrackInfo selectTrack = null;
          // Example: "EN-us" lowercases to "en-us" and matches, while "english" does not. If no
          // track matches, no call is made and the device keeps its previous tracks.
          for (VideoTrackInfo track : availableTracks) {
            // The lowercased language must be "en" or "eng", or start with "en-" or "en_"; the
            // first such track wins.
            String language = track.getLanguage().toLowerCase();
            if (language.equals("en") || language.equals("eng")
                    || language.startsWith("en-") || language.startsWith("en_")) {
              selectTrack = track;
              break;
            }
          }

          if (selectTrack != null) {
            List<VideoTrackInfo> selectedTracks = new ArrayList<>();
            selectedTracks.add(selectTrack);
            controller.setVideoTracks(video, selectedTracks);
          }
        } else {
          controller.setVideoTracks(video, new ArrayList<VideoTrackInfo>());
        }
      }
    }
  }

  @Override
  public void showPosition(long newPosMs) {
    Logger.d(classSimpleName, "Seeking to: " + newPosMs);
    VideoSessionManager.getInstance().seekTo(newPosMs);
  }

  public final void onSelectedDeviceChanged() {
    // Only losing the selected device fails the node; a change to another device is ignored.
    if (ServiceLocator.getInstance().getCurrentDevice() == null) {
      onFailure();
    }
  }

  public final void onVideoInfoUpdated() {
    // Asks the card, cast to the presenter contract, to refresh its view with the updated video
    // info.
    if (card != null) {
      ((MediaPlayerContract.Presenter) card).onViewReady();
    }
  }

  public final boolean shouldShowPlayerCard() {
    AppVideo currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
    if (currentVideo == null) {
      Logger.d(classSimpleName, "Current video is null, so not showing the player card");
      return false;
    }

    boolean isLive = currentVideo.isLive();
    // The value is looked up for the live or non-live variant. Only an exact "yes" suppresses the
    // card, so "Yes", other values or null all show it.
    String shouldSuppressPlayerCard = UiConfigManager.getLayoutsConfig().getValue("shouldSuppressPlayerCard", isLive);

    if (shouldSuppressPlayerCard != null && shouldSuppressPlayerCard.equals("yes")) {
      return false;
    }

    return true;
  }
}
