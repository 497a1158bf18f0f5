/*
 * Runs a player session state that, once registered, gets a sync-launch presenter from the UI
 * stack manager. It hides the extend button when the layout config has no second-player card for
 * the current video's live or non-live case. Its two broadcast receivers forward video-info
 * updates to stopSync and selected-device changes to startSync on that presenter. The view
 * callbacks decide the outcome: showProgress either selects the phone device or disconnects and
 * finishes, and showConnected finishes into a new PlayerCardPresenter.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import tv.belsario.utils.Logger;

public class ExtendPlayerSession extends BaseState implements SyncLaunchContract.View2 {

  public ExtendPlayerSession(StateNode stateNode) {
    super(stateNode);
  }

  @Override
  public boolean register() {
    if (!super.register()) {
      return false;
    }

    // The returned presenter is stored in the inherited field. It is cast to
    // UnextendedPlayerCardFragment here and to SyncLaunchContract.Presenter in the receiver
    // handlers, so it must be both types for those casts to succeed.
    this.presenter = UiConfigManager.getUiStackManager().requestSyncLaunch(this);

    AppVideo channelEvent = VideoSessionManager.getInstance().getCurrentVideo();
    // A null current video counts as not live, so the config lookup then uses the non-live value.
    boolean isLive = (channelEvent != null && channelEvent.isLive());
    String taprootCardName = UiConfigManager.getLayoutsConfig().getValue("secondPlayerCard", isLive);
    // No second player card configured
    if (TextUtils.isEmpty(taprootCardName)) {
      ((UnextendedPlayerCardFragment) this.presenter).hideExtendButton();
    }
    
    return true;
  }

  @Override
  public boolean start() {
    if (!super.start()) {
      return false;
    }
    
    // register runs only after the base start succeeds. Its result is ignored, so start reports
    // true even if registration returns false.
    this.register();
    return true;
  }
  
  @Override
  public boolean stop() {
    if (!super.stop()) {
      return false;
    }
    
    // onFinish runs only when the base stop succeeded.
    this.onFinish();
    return true;
  }

  @Override
  public void registerReceivers() {
    super.registerReceivers();
    
    // broadcast receiver that listens for video-info updated intents
    registerReceiver(
        new BroadcastReceiver() {

          @Override
          public void onReceive(Context context, Intent intent) {
            onVideoInfoUpdated();
          }
        },
        new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    
    registerReceiver(
        new BroadcastReceiver() {

          @Override
          public void onReceive(Context context, Intent intent) {
            onSelectedDeviceStateChanged();
          }
        },
        new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
  }

  @Override
  public void showProgress() {
    AppVideo channelEvent = VideoSessionManager.getInstance().getCurrentVideo();
    // The flag is true whenever any current video exists and the overlay setting is visible;
    // liveness is not checked here.
    boolean isLiveVideo = channelEvent != null && SettingsFacade.getInstance().isOverlayVisible();
    // If a video is playing and playback on phone is enabled, switch to phone
    if (isLiveVideo) {
      Logger.v(TAG, "Switching to phone ...");
      ServiceLocator.getInstance().selectDevice(Device.getPhoneDevice());
    // We either have no media available or the "phone playback" option isn't ON. In either case
    // disconnect and finish.
    } else {
      Logger.v(TAG, "Disconnecting ...");
      ServiceLocator.getInstance().disconnectAndClear(false);
      this.onFinish();
    }
  }

  @Override
  public void showConnected() {
    Logger.v(TAG, "In userDidPressExtendPlayer ...");
    // Cleared before onFinish, so the finish that hands control to the new PlayerCardPresenter
    // runs with endSessionOnFinish false.
    endSessionOnFinish = false;
    this.onFinish(new PlayerCardPresenter(this));
  }

  /**
   * The presenter must implement SyncLaunchContract.Presenter. A video-info update stops sync.
   */
  public final void onVideoInfoUpdated() {

    if (this.presenter != null) {
      ((SyncLaunchContract.Presenter) this.presenter).stopSync();
    }

  }

  public final void onSelectedDeviceStateChanged() {
    
    if (this.presenter != null) {
      ((SyncLaunchContract.Presenter) this.presenter).startSync();
    }

  }

}
