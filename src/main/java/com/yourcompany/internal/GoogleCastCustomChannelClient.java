package com.yourcompany.internal;

/**
 * Chromecast with the sync messages on the Cast session's custom namespace: the requests of
 * DefaultSyncClient, over the channel the Google Cast config selects (GoogleCastChannel).
 */
public class GoogleCastCustomChannelClient extends DefaultSyncClient {
}
