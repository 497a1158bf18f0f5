/*
 * Polls cast status once per second while the wrapped ScreenSyncChannel reports playback. The
 * superclass handles each received message first, then the channel state's videoStatus decides:
 * "PLAYING" starts the repeating status request, and any other value stops it. pollingTask is the
 * only state kept.
 */
package com.yourcompany.internal;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class GcPositionPollerExtension extends SyncClientExtension {
    public static final String TAG = "GCPositionPollerExtension";

    /**
     * Null when not polling; startTimer and stopTimer use it as the running flag.
     */
    public Future pollingTask;

    public GcPositionPollerExtension(BaseSyncClient wrapped) {
        super(wrapped);
    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);
        // check PlayerState
        if(wrapped instanceof ScreenSyncChannel) {
            SyncPlayerState state = getState();
            if("PLAYING".equals(state.videoStatus)) {
                this.startTimer();
            } else {
                this.stopTimer();
            }
        }
    }

    public final SyncPlayerState getState() {
        if(wrapped instanceof ScreenSyncChannel) {
            return ((ScreenSyncChannel) wrapped).getChannelState();
        }
        Logger.e(TAG, "Called getState with incorrect child extension!");
        return null;
    }

    public final void requestStatus2() {
        GoogleCastFacade.getInstance().requestStatus();
    }

    public final void startTimer() {
        // Repeated PLAYING messages hit this guard, so only one periodic task exists at a time.
        if(pollingTask == null) {
            Logger.d(TAG, "STARTING TIMER");
            // The first request fires with no delay, then again every 1000 ms until cancelled.
            pollingTask = AsyncManager.scheduleTaskAtFixedRate(
                    new Runnable() {
                        public void run() {
                            requestStatus2();
                        }
                    },
                    0L,
                    1000L,
                    TimeUnit.MILLISECONDS);
        }
    }

    public final void stopTimer() {
        Logger.d(TAG, "STOPPING TIMER");
        if(pollingTask!=null) {
            // false lets a request already in progress finish rather than interrupting it.
            pollingTask.cancel(false);
            pollingTask = null;
        }
    }
}
