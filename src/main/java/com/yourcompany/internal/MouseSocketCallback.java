/*
 * Second hop of LgWebOsSession.sendKey: it receives the pointer socket path and rewrites it into
 * secure and plain URIs with the session's scheme and port pairs. It then sends the key over a new
 * WebSocketKeySender that gets the shared trust managers and the session's metrics listener.
 * SendKeyCallback relays that outcome to callback, while a null path or a failed lookup reports
 * failure from here.
 */
package com.yourcompany.internal;

import java.net.URI;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MouseSocketCallback implements ICommandCallback<String> {

    public final String key;
    public final ICommandCallback callback;
    public final LgWebOsSession session;

    public MouseSocketCallback(LgWebOsSession parent, String key, ICommandCallback callback) {
        this.session = parent;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final String socketPath) {
        if(socketPath != null) {
            Logger.v(LgWebOsSession.TAG, "Successfully got mouse socket path " + socketPath);
            URI secureUrl = session.buildSocketUri(socketPath, session.secureScheme, session.securePort);
            URI plainUrl = session.buildSocketUri(socketPath, session.plainScheme, session.plainPort);
            // A new sender is made for every key, so each key press opens its own socket.
            WebSocketKeySender keySender = new WebSocketKeySender(secureUrl, plainUrl);
            keySender.setTrustManagers(TaskRunners.INSTANCE.getTrustManagers());
            keySender.setMetricsListener(session.eventListener);
            Logger.v(LgWebOsSession.TAG, "Sending key=" + key);
            keySender.sendKey(key, new SendKeyCallback(this));
        }
        else {
            Logger.v(LgWebOsSession.TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket null socket");
            // A null path becomes a GENERIC_ERROR failure; with a null callback nothing is
            // reported beyond the log.
            if(callback != null) callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Null mouse socket"));
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(LgWebOsSession.TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket onFailure()");
        if(callback != null) callback.onFailure(error);
    }
}
