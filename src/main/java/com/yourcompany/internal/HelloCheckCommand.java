/*
 * Checks whether a sync channel is answering. action registers the command as a receiver, sends a
 * "req" request and schedules a task that resends it after 2000 ms. The first message of any kind
 * that arrives while waiting reports success, then a() clears the flag, removes the receiver and
 * cancels the pending task.
 */
package com.yourcompany.internal;

import java.lang.ref.WeakReference;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class HelloCheckCommand extends Command<Boolean> implements SyncMessageEmitter.SyncMessageReceiver
 {

    public BaseSyncClient channel;
    public ICommandCallback<Boolean> callback;
    public boolean waitingForHello;
    public Runnable timeoutTask;

    public HelloCheckCommand(BaseSyncClient channel) {
        this.channel = channel;
    }

    @Override
    public void action(ICommandCallback<Boolean> callback) {

        Logger.d(LOG_TAG, "Running check hello command on channel " + channel.getChannelName());

        this.callback = callback;
        // Listening starts before the request goes out so a quick reply is not missed.
        startListening();
        channel.sendRequest("req");

        // Locks the same monitor as the synchronized a(), so storing the task and cancelling it
        // cannot interleave.
        synchronized (HelloCheckCommand.this) {
            timeoutTask = new WeakChannelRetryRunnable(channel);
            AsyncManager.runOnUIDelayed(timeoutTask, 2000L);
        }
    }

    /**
     * Static and weakly referencing, so a pending task keeps neither the command nor the channel
     * alive; a collected channel gets no resend.
     */
    public static class WeakChannelRetryRunnable implements Runnable {
        public final WeakReference<BaseSyncClient> channelRef;

        public WeakChannelRetryRunnable(BaseSyncClient channel) {
            channelRef = new WeakReference<>(channel);
        }

        @Override
        public void run() {
            BaseSyncClient channelToRetry = channelRef.get();
            if (channelToRetry != null) {
                // channel has not been garbage collected, so resend the request
                channelToRetry.sendRequest("req");
            }
        }
    }

    @Override
    public void onReceive(SyncMessage m) {
        Logger.d(LOG_TAG, String.format("Got message on channel = %s while waiting for hello response %s", channel.getChannelName(), m.toString()));
        // Any message counts as the answer; once the flag is cleared, later messages are only
        // logged.
        if (waitingForHello) {
            callback.onSuccess(true);
            stopListening();
        }
    }

    public final void startListening() {
        waitingForHello = true;
        ((SyncMessageEmitter) channel).addReceiver(this);
    }

    public final void stopListening() {
        // a() clears the flag and removes the receiver before the callback is dropped.
        a();
        callback = null;
    }

    @Override
    public final synchronized void a() {
        // A cancelled or timed-out run stops listening too, or the receiver stays on the channel.
        waitingForHello = false;
        ((SyncMessageEmitter) channel).removeReceiver(this);
        if (timeoutTask != null) {
            AsyncManager.cancelUIRunnable(timeoutTask);
            timeoutTask = null;
        }
    }
}
