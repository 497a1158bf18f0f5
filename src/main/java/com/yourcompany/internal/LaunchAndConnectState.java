/*
 * Launches and connects to the current device when the screen is not yet connected, shows the
 * device status card while waiting, and finishes once a connection is made. A broadcast receiver
 * routes state changes to onDeviceStateChanged. Connected leads to checkSelectionDone, which
 * finishes at once if a video is requested or current, and otherwise after a 2-second UI
 * countdown. Disconnected leads to onFailure.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class LaunchAndConnectState extends BaseState implements SessionCallbacks.SessionCallback
{
    /**
     * Holds the pending countdown runnable, or null when none is queued. cancelCountDown uses it
     * to remove the runnable from the UI queue.
     */
    public Runnable selectionTimer;

    public LaunchAndConnectState(StateNode parent)
    {
        super(parent);
    }

    @Override
    public boolean register()
    {
        if (!super.register())
        {
            return false;
        }

        // The card returned here is what onDeviceStateChanged later casts to a session callback
        // source.
        card = UiConfigManager.getUiStackManager().requestDeviceStatus(this);

        return true;
    }

    @Override
    public boolean start(StateNode prev)
    {
        if (!super.start(prev))
        {
            return false;
        }

        Device device = ServiceLocator.getInstance().getCurrentDevice();
        DeviceConnectionManager.ConnectionState deviceState = ServiceLocator.getInstance().getState();

        if (DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED != deviceState)
        {
            // Launch and connect to the device.
            Logger.v(tag, "Launching DeviceCard (Starting LaunchAndConnect...) ");

            // register runs before launchAndConnect, so card is assigned before launching starts.
            register();

            ServiceLocator.getInstance().launchAndConnect(device);
        }
        else if (VideoSessionManager.getInstance().getRequestedVideo() == null && VideoSessionManager.getInstance().getCurrentVideo() == null)
        {
            Logger.v(tag, "Launching DeviceCard (Connected but no video)");
            register();
        }
        else
        {
            // Already connected with a video requested or current, so there is nothing to wait
            // for.
            onFinish();
        }

        return true;
    }

    @Override
    public boolean onDismiss()
    {
        cancelCountDown();
        return onFailure();
    }

    @Override
    public void registerReceivers()
    {
        super.registerReceivers();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public void onSessionEnd()
    {
        // Disconnect from the device.
        Device device = ServiceLocator.getInstance().getCurrentDevice();
        DeviceConnectionManager.ConnectionState deviceState = ServiceLocator.getInstance().getState();
        // The cancel metric is logged only when a device exists and the screen is not yet
        // connected. disconnect and onFinish run in every case.
        if (device != null && deviceState != DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED)
        {
            MetricsLogger.logEvent(
                    MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED,
                    MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0L, 0L, "USER_INVOKED_CANCEL", device, null);
        }

        ServiceLocator.getInstance().disconnect();
        onFinish();
    }

    public final void onDeviceStateChanged()
    {
        DeviceConnectionManager deviceManager = ServiceLocator.getInstance();

        // The card is told the session ended on every state-change broadcast, before the new state
        // is inspected. States other than connected and disconnected stop here.
        if (card != null)
        {
            ((SessionCallbacks.SessionCallbackSource) card).onSessionEnd();
        }

        if (DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED == deviceManager.getState())
        {
            Logger.v(tag, "App launch success on " + deviceManager.getCurrentDevice().friendlyName);
            checkSelectionDone();
        }
        else if (DeviceConnectionManager.ConnectionState.DISCONNECTED == deviceManager.getState())
        {
            Logger.v(tag, "App connection disconnected");
            onFailure();
        }
    }

    public final void checkSelectionDone()
    {
        if (VideoSessionManager.getInstance().getRequestedVideo() == null && VideoSessionManager.getInstance().getCurrentVideo() == null)
        {
            startCountDown();
        }
        else
        {
            // Cleared only on this path, so finishing with a video already requested or current
            // runs with the flag false, unlike the countdown path.
            endSessionOnFinish = false;
            onFinish();
        }

    }

    public final void startCountDown()
    {
        Logger.v(tag, "Starting selection count down timer");

        // Cancelling first keeps at most one timer queued, so a second connection restarts the
        // 2000 ms wait from zero.
        cancelCountDown();

        selectionTimer = new CountDownTask(this);
        AsyncManager.runOnUIDelayed(selectionTimer, 2000);
    }

    public final void cancelCountDown()
    {
        Logger.v(tag, "Aborting selection count down timer");

        if (selectionTimer != null)
        {
            AsyncManager.cancelUIRunnable(selectionTimer);
            selectionTimer = null;
        }
    }

    public final void onCountDownFinished()
    {
        Logger.v(tag, "Finished selection count down timer");

        onFinish();
    }

    public static class CountDownTask implements Runnable
    {
        @NonNull
        public final WeakReference<LaunchAndConnectState> owner;

        /**
         * Constructor.
         *
         * @param owner The state to call when the timer finishes.
         */
        public CountDownTask(@NonNull LaunchAndConnectState owner)
        {
            super();

            // A weak reference keeps the queued runnable from holding the state reachable. If the
            // state has been collected, run does nothing.
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run()
        {
            LaunchAndConnectState ref = owner.get();

            if (ref != null)
            {
                ref.onCountDownFinished();
            }

            // Clearing after the first run makes any later run of the same task a no-op.
            owner.clear();
        }
    }
}
