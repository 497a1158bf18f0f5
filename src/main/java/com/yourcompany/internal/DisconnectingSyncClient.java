package com.yourcompany.internal;

/**
 * A base sync client whose connection can end from the TV side and that reports it through
 * IChannelProvider.IChannelStatusCallback.onDisconnection. ControllerFactory adds the
 * DisconnectionExtension for these clients.
 */
public interface DisconnectingSyncClient {
}
