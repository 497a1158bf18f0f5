/*
 * Connects a sender-test client and answers video-info requests that arrive on its channel.
 * start() attaches the receiver to the channel and launches the connection, whose callbacks only
 * log. stop() detaches the receiver and disconnects the channel. A SenderTestGetVideoInfoMessage
 * starts a VideoInfoLoader for the message parameter, and the video or the error is sent back
 * through the channel cast to SenderTestVideoInfoClient. A HelloMessage gets a "rsp" request in
 * reply.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestManager {

    public static final String TAG = "SenderTestManager";

    /**
     * Created in the constructor and kept for the manager's lifetime. Its channel may be null,
     * which start() and the receiver check.
     */
    @NonNull
    public final SenderTestClient client;
    /**
     * Replaced by each request, so it refers only to the latest loader. Earlier loaders keep
     * running with their own callbacks.
     */
    @NonNull
    public VideoInfoLoader videoInfoTask;
    /** The callbacks of the requests still loading, kept here: a loader holds its callback only weakly. */
    public final Set<ICommandCallback<AppVideo>> pendingCallbacks = Collections.synchronizedSet(new HashSet<ICommandCallback<AppVideo>>());

    public SenderTestManager() { client = new SenderTestClient(); }

    public void start() {
        Logger.i(TAG, "Sender Test Manager started");
        SyncMessageEmitter channel = client.channel;
        // If client.channel is null at this point, start() attaches no receiver.
        if (channel != null) {
            channel.addReceiver(receiver);
        }

        client.launchAndConnect2(null, false, new DeviceConnector.ConnectionCallback() {
            @Override
            public void onResponse(int statusCode, String contentType, int len) {

            }

            @Override
            public void onConnectionSuccess() {
                Logger.i(TAG, "Connected to sender test client on channel: " + client.getChannel().getChannelName());
            }

            @Override
            public void onConnectionFailure(BelsarioError e) {
                Logger.i(TAG, "Connecting to sender test client failed. Error: " + e.getError());
            }

            @Override
            public void onDisconnection(BelsarioError e) {
                Logger.i(TAG, "Disconnected from sender test client. Error: " + e.getError());
            }
        });
    }

    public void stop() {
        Logger.i(TAG, "Sender Test Manager stopped");
        SyncMessageEmitter channel = client.channel;
        if (channel != null) {
            channel.removeReceiver(receiver);
        }

        // Clean up
        client.channel.disconnect();
    }

    public final void handleVideoInfoRequest(SenderTestGetVideoInfoMessage senderTestGetVideoInfoMessage) {
        // Captured so that the reply names the same id that was requested.
        final String guid = senderTestGetVideoInfoMessage.getParam();
        videoInfoTask = new VideoInfoLoader(guid);
        ICommandCallback<AppVideo> callback = new ICommandCallback<AppVideo>() {
            @Override
            public void onSuccess(AppVideo appVideo) {
                // Each callback removes itself before replying, so pendingCallbacks holds only
                // requests that are still loading.
                pendingCallbacks.remove(this);
                // A reply is dropped if the channel is null by the time the load finishes.
                if (client.channel != null) {
                    ((SenderTestVideoInfoClient)client.channel).sendVideoInfo(guid, appVideo, null);
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                pendingCallbacks.remove(this);
                if (client.channel != null) {
                    ((SenderTestVideoInfoClient)client.channel).sendVideoInfo(guid, null, belsarioError);
                }
            }
        };
        // Added before execute, so a loader that completes at once still finds the callback in the
        // set and removes it.
        pendingCallbacks.add(callback);
        videoInfoTask.execute(callback);
    }

    public SyncMessageEmitter.SyncMessageReceiver receiver = new SyncMessageEmitter.SyncMessageReceiver() {
        @Override
        public void onReceive(SyncMessage message) {
            // A null message is logged and matches neither branch. Other message types are ignored
            // as well.
            Logger.v(TAG, "onReceive : sender test client received message = " + ((message != null) ? message.toString() : "null"));
            if (message instanceof SenderTestGetVideoInfoMessage) {
                handleVideoInfoRequest((SenderTestGetVideoInfoMessage) message);
            }
            else if(message instanceof HelloMessage) {
                if (client.channel != null) {
                    client.channel.sendRequest("rsp");
                }
            }
        }
    };
}
