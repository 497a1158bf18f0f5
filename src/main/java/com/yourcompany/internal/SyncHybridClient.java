package com.yourcompany.internal;

/**
 * Chromecast's hybrid sync client: hello, status, events and exit go over the sync channel as in
 * DefaultSyncClient, while GoogleCastSyncClient sends the playback commands to the Cast session.
 */
public class SyncHybridClient extends DefaultSyncClient {
}
