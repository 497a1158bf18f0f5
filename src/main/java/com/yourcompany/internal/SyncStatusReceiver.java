/*
 * Applies sync status messages to the player card while its fragment is resumed. A
 * VideoStatusMessage is stored in the videoStatus field, and its video status text selects one
 * handler: failure, finish, progress, pause or loading. An ad pause consults the ad status as
 * well. Any other message type, and any status text not listed, causes no call. showMedia runs the
 * base display and then tells a new DefaultEntryPointManager that the device connected, passing a
 * null device.
 */
package com.yourcompany.internal;

import androidx.fragment.app.Fragment;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncStatusReceiver extends PlayerCardPresenter {

    public VideoStatusMessage videoStatus;

    public SyncStatusReceiver(StateNode state) {
        super(state);
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Handle state transition on sync update via player card
        if (card != null && ((Fragment) card).isResumed()) {
            if (message instanceof VideoStatusMessage) {
                videoStatus = (VideoStatusMessage) message;
                Logger.v(classSimpleName, "onSyncStatusUpdate: " + message.toString());

                // This local name shadows the field, so this.videoStatus below means the stored
                // message. A null status string makes the switch throw NullPointerException.
                String videoStatus = this.videoStatus.getVideoStatus();
                switch (videoStatus) {
                    case "FAILED":
                    case "INTERRUPTED":
                        Logger.d(classSimpleName, String.format("%s VIA VIDEO STATUS UPDATE", this.videoStatus));
                        onFailure();
                        break;
                    case "FINISHED":
                        Logger.d(classSimpleName, String.format("%s VIA VIDEO STATUS UPDATE", this.videoStatus));
                        onFinish();
                        break;
                    case "PAUSED_BY_AD":
                        String adStatus = this.videoStatus.getAdStatus();

                        // FAILED or INTERRUPTED ad states end playback. Any other ad state reports
                        // the ad's position and duration as progress.
                        switch (adStatus) {
                            case "FAILED":
                            case "INTERRUPTED":
                                Logger.d(classSimpleName, "INTERRUPTED VIA PAUSED_BY_AD");
                                onFailure();
                                break;
                            default:
                                ((MediaPlayerContract.Presenter) card).onDurationChanged(this.videoStatus.getAdPosition(), this.videoStatus.getAdDuration());
                        }
                        break;
                    // Reports the video's own position and duration.
                    case "PLAYING":
                        ((MediaPlayerContract.Presenter) card).onTimeChanged(this.videoStatus.getVideoPosition(), this.videoStatus.getVideoDuration());
                        break;
                    case "PAUSED_BY_USER":
                        ((MediaPlayerContract.Presenter) card).onPausedByUser();
                        break;
                    // All three states show the loading view.
                    case "BUFFERING":
                    case "LOADING":
                    case "UNKNOWN":
                        ((MediaPlayerContract.Presenter) card).onLoading();
                        break;
                }
            }
        } else {
            // Also reached when the card exists but is not resumed; the message is dropped, not
            // queued.
            Logger.v(classSimpleName, "IGNORING sync status update, view is null");
        }
    }

    @Override
    public void showMedia(AppVideo media, long position) {
        super.showMedia(media, position);
        // The entry point manager is given a null device rather than the connected one.
        new DefaultEntryPointManager().onDeviceConnected((Device) null);
    }
}
