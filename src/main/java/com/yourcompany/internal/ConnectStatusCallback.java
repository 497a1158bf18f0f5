/*
 * Sits between the wrapped channel and the caller's status callback for TimedSyncClient. A raw
 * channel connection is not yet treated as connected: a hello check is run through a retrying
 * MetaCommand first. Only when it succeeds is the client marked CONNECTED and the caller notified.
 * Every failure or disconnection sets NOT_CONNECTED, logs the state and reports failure.
 */
package com.yourcompany.internal;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

public  class ConnectStatusCallback implements IChannelProvider.IChannelStatusCallback {

    private final TimedSyncClient client;
    private final boolean retry;
    private final IChannelProvider.IChannelStatusCallback callback;

    ConnectStatusCallback(TimedSyncClient client,boolean isPublic, IChannelProvider.IChannelStatusCallback cb){
        this.client = client;
        this.retry = isPublic;
        this.callback= cb;
    }

    @Override
    public void onConnectionSuccess() {

        Command hellocheck = new HelloCheckCommand(client);
        // Each hello-check attempt is capped at 5000 ms. The outer MetaCommand gets 6000 ms for
        // public channels, otherwise the client's timeoutMs, and 100 retries either way.
        hellocheck.setTimeout(5000); //hellocheck time out
        // Stored on the client so that TimedSyncClient.connect and disconnect can cancel a check
        // that is still running.
        client.connectCommand = new MetaCommand(hellocheck);

        if (retry) {
            client.connectCommand.setTimeout(6000).setRetries(100);
        } else {
            client.connectCommand.setTimeout(client.timeoutMs).setRetries(100);
        }

        client.connectCommand.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                client.connectionState = BaseSyncClient.ConnectionState.CONNECTED;
                client.logState();
                // Cleared on success, as on failure, so a later connect or disconnect finds no
                // finished command to cancel.
                client.connectCommand = null;
                callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError err) {
                client.connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
                client.logState();
                client.connectCommand = null;
                callback.onConnectionFailure(err);
            }
        });
    }


    @Override
    public void onConnectionFailure(BelsarioError err) {
        client.connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
        client.logState();
        // Reports through client.statusCallback, which TimedSyncClient.connect set to the same
        // callback that was passed to this constructor.
        client.statusCallback.onConnectionFailure(err);
    }

    @Override
    public void onDisconnection(BelsarioError err) {
        client.connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
        client.logState();
        // A disconnection is forwarded to the caller as onConnectionFailure, not as
        // onDisconnection.
        client.statusCallback.onConnectionFailure(err);
    }

}
