/*
 * Serializes start-video requests: each accepted request becomes a StartVideoTask posted to the UI
 * thread after a delay, and only one transaction is pending at a time. A request is refused when
 * there is no requested video or when it matches the current video by GUID. While another
 * transaction is pending, a new one is either refused or replaces the old one, depending on
 * overrideInProgress. The task reads the requested video and position when it runs, asks the
 * current device's controller to start it, and reports to the stored callback. inProgress,
 * deadline, pendingTask and callback are shared between startTransaction, cancelPending and the
 * task.
 */
package com.yourcompany.internal;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Controller to preserve and maintain sane order of StartVideo commands being
 * sent by the SDK to an receiver device
 */
public class StartVideoController {

    public static final String TAG = "StartVideoTransaction";

    // ***********************************************************************
    //
    // Nested class
    //
    // ***********************************************************************

    public class StartVideoTask implements Runnable {

        @Override
        public void run() {
            BaseDeviceController deviceController = null;
            // The device is looked up when the task runs, so a device change during the delay is
            // picked up.
            Device device = ServiceLocator.getInstance().getCurrentDevice();
            if (device != null) {
                deviceController = device.controller;
            }

            // The request is read at run time, so a change to the requested video during the delay
            // is what gets started.
            AppVideo requestedVideo = player.getRequestedVideo();
            long requestedPosition = player.getRequestedPosition();
            if (deviceController != null && requestedVideo != null) {
                deviceController.startVideo(requestedVideo, requestedPosition);
                // Promoting the request to current makes a repeat request with the same GUID count
                // as a duplicate.
                player.switchRequestedToCurrent();

                if (callback != null) {
                    callback.onSuccess(true);
                    // The callback is cleared after it reports, so this transaction's callback is
                    // not reused.
                    callback = null;
                }

                // Clearing inProgress and deadline lets the next transaction skip the override
                // path and makes getRemainingDelay return 0.
                inProgress = false;
                deadline = 0;
                logTransaction(String.format(Locale.US, "Transaction [%d]: Finished", transactionCount.get()));
            } else {
                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("Unable to start video. Device or Video is null"));
                    callback = null;
                }

                inProgress = false;
                deadline = 0;
                logTransaction(String.format(Locale.US, "Transaction [%d]: Abandoned because requested video is empty", transactionCount.get()));
            }
        }
    }

    // ***********************************************************************
    //
    // Instance Members
    //
    // ***********************************************************************

    /*
     * The video session manager that drives this controller
     */
    public final VideoSessionManager player;

    /**
     * Counts accepted transactions; it appears only in log messages.
     */
    public final AtomicInteger transactionCount;

     public StartVideoController(VideoSessionManager player) {
        this.player = player;

        transactionCount = new AtomicInteger(0);
        inProgress = false;
    }

    public final Object lock = new Object();

    public ICommandCallback<Boolean> callback;

    /**
     * True from the moment a task is posted until it runs or is cancelled.
     */
    public volatile boolean inProgress;

    public StartVideoTask pendingTask;

    /**
     * Wall-clock time in ms at which the pending task is due; 0 when nothing is pending.
     */
    public volatile long deadline;

    public static void logTransaction(String message) {
        // Reads from the VideoSessionManager singleton rather than the player field; the values
        // are used only for logging.
        AppVideo requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        AppVideo currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        Logger.d(TAG, String.format("%s\n" + "\tRequestedVideo = %s\n" + "\tCurrentVideo = %s", message, (requestedVideo != null) ? requestedVideo.getTitle() : "N/A", (currentVideo != null) ? currentVideo.getTitle() : "N/A"));
    }

    public void startTransaction(ICommandCallback<Boolean> callback,
                                 boolean overrideInProgress) {
        AppVideo requestedVideo = player.getRequestedVideo();

        // Ignore unless we have a requestedVideo
        if (requestedVideo == null) {
            logTransaction("Transaction [*]: Ignoring new transaction, requestedVideo is empty");

            if (callback != null) {
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Requested video is empty"));
            }

            return;
        }

        // Ignore duplicate transaction
        AppVideo currentVideo = player.getCurrentVideo();
        // GUIDs are compared without regard to letter case, so two GUIDs that differ only in case
        // count as the same video.
        if (currentVideo != null && currentVideo.getGuid().equalsIgnoreCase(requestedVideo.getGuid())) {
            logTransaction("Transaction [*]: Ignoring duplicate transaction");

            if (callback != null) {
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Duplicate start video transaction"));
            }

            return;
        }

        // If we are already executing a transaction, then depending on overrideInProgress:
        //  false: let old transaction complete and ignore new transaction
        //  true: cancel old transaction and let new transaction execute
        long delay = 100;
        // A pending transaction is either kept, with the new one refused, or cancelled so the new
        // one takes its place.
        if (inProgress) {
            if (!overrideInProgress) {
                // Ignore new transaction
                logTransaction(String.format(Locale.US, "Transaction [*]: Ignoring new transaction, transaction already in progress (%d)", transactionCount.get()));

                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "New start video transaction cancelled"));
                }

                return;
            } else {
                // Keep at least the remaining delay of the cancelled transaction
                logTransaction(String.format(Locale.US, "Transaction [*]: Cancelling previous transaction (%d)", transactionCount.get()));
                // Example: if the old task is due in 60 ms, max(60, 100) gives 100; if it is due
                // in 1500 ms, 1500 is kept, so the replacement does not fire sooner than the old
                // task would have.
                delay = Math.max(getRemainingDelay(), delay);

                // cancelPending reports failure to the old callback before the new callback
                // replaces it below.
                cancelPending();
            }
        }

        // Increment transactionCount to signify current transaction
        transactionCount.getAndIncrement();

        this.callback = callback;

        // Override delay if we need to stop first
        if (player.stop()) {
            // When player.stop() returns true, a fixed 2000 ms replaces any delay computed above.
            delay = 2000;
        }

        logTransaction(String.format(Locale.US, "Transaction [%d]: Executing", transactionCount.get()));

        pendingTask = new StartVideoTask();
        // The deadline uses the same clock as getRemainingDelay, so a later override can carry the
        // remaining wait forward.
        deadline = new Date().getTime() + delay;
        AsyncManager.runOnUIDelayed(pendingTask, delay);

        // The flag is set only after posting; the task clears it when it runs, and cancelPending
        // clears it on cancel.
        inProgress = true;
    }

    public final void cancelPending() {
        // With nothing pending, this neither cancels nor reports to the callback.
        if (!inProgress) {
            return;
        }

        if (pendingTask != null) {
            AsyncManager.cancelUIRunnable(pendingTask);
            pendingTask = null;
        }

        inProgress = false;

        // The callback is not cleared here; startTransaction overwrites it immediately after
        // calling this.
        if (callback != null) {
            callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Old start video transaction cancelled"));
        }

        logTransaction(String.format(Locale.US, "Transaction [%d]: Cancelled", transactionCount.get()));
    }

    public final long getRemainingDelay() {
        // The result is clamped at zero, so an overdue deadline, or a deadline of 0, gives 0.
        return Math.max(0, deadline - new Date().getTime());
    }
}
