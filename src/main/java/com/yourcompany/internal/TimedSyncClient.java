/*
 * Wraps a BaseSyncClient to track connection state itself. connect cancels any pending hello
 * check, marks CONNECTING and hands the wrapped client a ConnectStatusCallback. That callback
 * writes connectCommand and connectionState back into this object and decides when the connection
 * counts as CONNECTED. Incoming hello requests are answered; an olleh while connected tears the
 * connection down and reports a disconnection to the saved statusCallback.
 */
package com.yourcompany.internal;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

//Handles olleh, hello check, logging and reconnection.
//If a timeout is given, it is used as the connect timeout; otherwise 90 s is used.
public class TimedSyncClient extends SyncClientExtension {

    /**
     * Pending hello-check command. ConnectStatusCallback sets it and nulls it once the check ends,
     * and connect and disconnect cancel it if it is still set.
     */
    public MetaCommand connectCommand;
    /**
     * Read by ConnectStatusCallback as the hello-check MetaCommand timeout for non-public
     * channels; public channels use 6000 ms instead.
     */
    public long timeoutMs;

    public TimedSyncClient(BaseSyncClient wrapped, long timeout) {
        this(wrapped);
        timeoutMs = timeout; // mil sec
    }

    public TimedSyncClient(BaseSyncClient wrapped) {
        super(wrapped);
    }

    @Override
    public void initialize() {
        // 90000 ms, which is 90 s.
        this.timeoutMs = 90000;
        connectionState = ConnectionState.NOT_CONNECTED;
    }

    @Override
    public void connect(SyncChannelConfig config, String secret, boolean isPublic, IChannelProvider.IChannelStatusCallback cb) {

        // Cancels a hello check left from an earlier connect, so only one is pending at a time.
        if (connectCommand != null) {
            connectCommand.cancel();
            connectCommand = null;
        }

        // Saved so the failure paths in ConnectStatusCallback and the olleh handler can report
        // back to this caller.
        this.statusCallback = cb;
        connectionState = ConnectionState.CONNECTING;

        wrapped.connect(
                config,
                secret,
                isPublic,
                new ConnectStatusCallback( this,isPublic, cb)
        );

    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void disconnect() {
        // State is set to NOT_CONNECTED before cancelling, so anything that runs during
        // cancellation already sees the client as disconnected.
        connectionState = ConnectionState.NOT_CONNECTED;
        logState();
        if (connectCommand != null) {
            connectCommand.cancel();
            connectCommand = null;
        }
        super.disconnect();
    }

    @Override
    public void onReceive(SyncMessage message){
        super.onReceive(message);


        if (message.getClass().equals(HelloMessage.class)) {
            // Only a "req" hello (case-insensitive) is answered, with "rsp"; a hello response gets
            // no reply.
            if (message.getType().equalsIgnoreCase("req")) sendRequest("rsp");
        }

        // Uses exact class equality, so subclasses of OllehMessage do not match.
        if (message.getClass().equals(OllehMessage.class)) {
            // An olleh that arrives while not CONNECTED, for example during the hello check, is
            // ignored.
            if(connectionState == ConnectionState.CONNECTED){
                // Disconnects first, so the state is already NOT_CONNECTED when the caller
                // receives onDisconnection.
                disconnect();
                statusCallback.onDisconnection(BelsarioError.newError("SCREEN_EXIT_WITH_OLLEH", "Device sent olleh"));
            }
        }
    }

}
