/*
 * Contract for opening and closing a connection to a device from string parameters, with the
 * results reported through ConnectionCallback.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import tv.belsario.utils.BelsarioError;

public interface DeviceConnector {

    public void connect(HashMap<String, String> params, ConnectionCallback callback);

    /**
     * Failures and disconnections carry a BelsarioError.
     */
    interface ConnectionCallback {

        /**
         * Reports a raw status code and details string together with grbitfContext.
         */
        public void onResponse(int status, String details, int grbitfContext);

        public void onConnectionSuccess();

        public void onConnectionFailure(BelsarioError e);

        public void onDisconnection(BelsarioError e);
    }

    public void disconnect();

    /**
     * Lets callers record the connection state separately from connect and disconnect.
     */
    public void setConnected(boolean connected);

}
