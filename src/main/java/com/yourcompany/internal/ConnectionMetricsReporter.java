/*
 * Wraps a device app connection and logs a metrics event at each step of launch and connection,
 * then passes the call on to the superclass. The stopping flag selects the VTV_ family of events;
 * otherwise the APP_ family is used. One timer spans the whole attempt: launchAndConnect2 resets
 * it, the launch, connection and failure events mark it after logging, and the disconnect events
 * leave it untouched. Most hooks log only once, guarded by flags such as connected, stopRequested,
 * successCalled or disconnectCalled, which are read before the super call.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.BelsarioError;

public class ConnectionMetricsReporter extends AppConnectionExtension {

    /**
     * Shared by every hook and reset only in launchAndConnect2.
     */
    public ElapsedTimer timer;

    public ConnectionMetricsReporter(final BaseDeviceController appInfo) {
        super(appInfo);
        timer = new ElapsedTimer();
    }

    @Override
    public boolean launchAndConnect2(final HashMap<String, String> inputParams, final boolean inputReconnectMode, final DeviceConnector.ConnectionCallback inputCallback) {

        // The STARTED event is logged with zero durations because the timer was just reset, and
        // marking afterwards makes the next milestone measure from this point. The reconnection
        // property comes from the argument, while later events take it from notifyProgress.
        timer.reset();

        MetricsProperties properties = new MetricsProperties();
        properties.put(MetricsProperties.Key.RECONNECTION, inputReconnectMode);

        // stopping only picks the event name here; both families get the same STARTED properties.
        if (stopping) {
            MetricsLogger.logEvent(MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, 0L, 0L, properties);
        } else {
            MetricsLogger.logEvent(MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0L, 0L, properties);
        }
        timer.mark();

        return super.launchAndConnect2(inputParams, inputReconnectMode, inputCallback);
    }

    @Override
    public void disconnect(boolean isRemote, String disconnectReason) {
        if (stopping) {
            // A disconnect after both a stop request and a connection counts as a disconnect
            // following success. Any other disconnect is logged as a cancelled launch linked to
            // the STARTED event. The timer is not marked here.
            if (stopRequested && connected) {
                MetricsLogger.logEvent(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), disconnectReason, getConnectionInfo(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.VTV_LAUNCH_CONNECT_CANCELLED, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), disconnectReason, getConnectionInfo(), buildProperties());
            }
        } else {
            if (stopRequested && connected) {
                MetricsLogger.logEvent(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), disconnectReason, getConnectionInfo(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), disconnectReason, getConnectionInfo(), buildProperties());
            }
        }
        // The event is logged before super.disconnect runs.
        super.disconnect(isRemote, disconnectReason);
    }

    @Override
    public void markStopRequested() {

        // Only the first stop request logs the launch success event and marks the timer; repeated
        // calls just reach the superclass.
        if (!stopRequested) {
            if (stopping) {
                MetricsLogger.logEvent(MetricsEvent.VTV_LAUNCH_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.APP_LAUNCH_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), buildProperties());
            }
            timer.mark();
        }

        super.markStopRequested();
    }

    @Override
    public void markConnected() {
        // Logged only on the first transition to connected. With no sync channel, the channel id
        // property is an empty string.
        if (!connected) {
            MetricsEvent connectionSuccess = MetricsEvent.APP_CONNECTION_SUCCESS;
            if (stopping) {
                connectionSuccess = MetricsEvent.VTV_CONNECTION_SUCCESS;
            }
            BaseSyncClient syncChannel = deviceController.getChannel();
            MetricsProperties properties = new MetricsProperties();
            properties.put(MetricsProperties.Key.SYNC_CHANNEL_ID, (syncChannel != null) ? syncChannel.getChannelName() : "");
            properties.put(MetricsProperties.Key.RECONNECTION, notifyProgress);
            MetricsLogger.logEvent(connectionSuccess, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), properties);
            timer.mark();
        }
        super.markConnected();
    }


    @Override
    public void notifyConnectionSuccess() {

        // Without a listener, or once success has already been reported, nothing is logged and the
        // timer is left alone.
        if (listener != null && !successCalled) {
            if (stopping) {
                MetricsLogger.logEvent(MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), buildProperties());
            }
            timer.mark();
        }

        super.notifyConnectionSuccess();
    }


    @Override
    public void handleConnectionError(BelsarioError error) {
        // Uses the same guard as the success path. An error is logged as a launch failure, while
        // handleConnectionFailure below logs a connection failure; both are linked to the STARTED
        // event and carry the error and connection info.
        if (listener != null && !successCalled) {
            if (stopping) {
                MetricsLogger.logEvent(MetricsEvent.VTV_LAUNCH_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), error, getConnectionInfo(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.APP_LAUNCH_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), error, getConnectionInfo(), buildProperties());
            }
            timer.mark();
        }

        super.handleConnectionError(error);
    }

    @Override
    public void handleConnectionFailure(BelsarioError error) {
        if (listener != null && !successCalled) {
            if (stopping) {
                MetricsLogger.logEvent(MetricsEvent.VTV_CONNECTION_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), error, getConnectionInfo(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.APP_CONNECTION_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), error, getConnectionInfo(), buildProperties());
            }
            timer.mark();
        }

        super.handleConnectionFailure(error);
    }

    @Override
    public void handleDisconnection(BelsarioError error) {
        // Logs a disconnect with reason SCREEN_APP_UNLAUNCHED only if a listener is set and no
        // disconnect was reported yet, and does not mark the timer. handleScreenDisconnect does
        // the same with SCREEN_APP_DISCONNECTED.
        if (listener != null && !disconnectCalled) {
            if (stopping) {
                MetricsLogger.logEvent(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), "SCREEN_APP_UNLAUNCHED", error, getConnectionInfo(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), "SCREEN_APP_UNLAUNCHED", error, getConnectionInfo(), buildProperties());
            }
        }
        super.handleDisconnection(error);
    }

    @Override
    public void handleScreenDisconnect(BelsarioError error) {
        if (listener != null && !disconnectCalled) {
            if (stopping) {
                MetricsLogger.logEvent(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), "SCREEN_APP_DISCONNECTED", error, getConnectionInfo(), buildProperties());
            } else {
                MetricsLogger.logEvent(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLast(), timer.getElapsedSinceStart(), "SCREEN_APP_DISCONNECTED", error, getConnectionInfo(), buildProperties());
            }
        }
        super.handleScreenDisconnect(error);
    }


    /**
     * Builds fresh properties for each event, holding only the reconnection flag from
     * notifyProgress.
     */
    public MetricsProperties buildProperties() {
        MetricsProperties properties = new MetricsProperties();
        properties.put(MetricsProperties.Key.RECONNECTION, notifyProgress);
        return properties;
    }
}
