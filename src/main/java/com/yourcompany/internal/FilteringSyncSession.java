/*
 * Wraps a BaseSyncClient and drops incoming sync messages that match recent local video actions.
 * Each kind of video event arms its own filter type in the SyncFilter, a duration event disarms
 * them, and track updates arm a caption filter before being forwarded. acceptsMessage then asks
 * the filter whether to drop a message, and disconnect clears all filters before delegating.
 */
package com.yourcompany.internal;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.SyncMessage;

public class FilteringSyncSession extends SyncClientExtension {

    public SyncFilter filterState;

    public FilteringSyncSession(BaseSyncClient delegate) {
        super(delegate);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Created here, so initialize must run before any filter or acceptsMessage call.
        filterState = new SyncFilter();
    }

    /**
     * Every accepts method returns true; events only update the filter, and dropping is decided
     * later in acceptsMessage.
     */
    @Override
    public boolean acceptsDurationEvent(AppVideo event, long timeMs) {
        // Updating state, we accept all events
        filterState.disableFilters(event);
        return true;
    }

    @Override
    public boolean acceptsOpenEvent(AppVideo event) {
        filterState.enableFilter(SyncFilter.FilterType.PLAY_FILTER, event);
        return true;
    }

    @Override
    public boolean acceptsEvent(AppVideo event) {
        filterState.enableFilter(SyncFilter.FilterType.PAUSE_FILTER, event);
        return true;
    }

    @Override
    public boolean acceptsNamedEvent(AppVideo event, String name) {
        filterState.enableFilter(SyncFilter.FilterType.STOP_FILTER, event);
        return true;
    }

    @Override
    public boolean acceptsTimedEvent(AppVideo event, long timeMs) {
        filterState.enableFilter(SyncFilter.FilterType.SEEK_FILTER, event, timeMs);
        return true;
    }

    @Override
    public boolean acceptsMessage(SyncMessage message) {
        // A message passes only when the current filter state does not match it.
        return !filterState.shouldFilter(message);
    }

    @Override
    public void setVideoTracks(AppVideo event, List<VideoTrackInfo> videoTrackInfo) {
        // A null or empty track list arms CC_OFF_FILTER and any tracks arm CC_ON_FILTER; the
        // delegate receives the tracks afterwards in both cases.
        if (videoTrackInfo == null || videoTrackInfo.isEmpty()) {
            filterState.enableFilter(SyncFilter.FilterType.CC_OFF_FILTER, event);
        } else {
            filterState.enableFilter(SyncFilter.FilterType.CC_ON_FILTER, event);
        }
        super.setVideoTracks(event, videoTrackInfo);
    }

    @Override
    public void disconnect() {
        // Filters are cleared before the delegate disconnects, so armed filters do not carry over
        // into a later connection.
        filterState.clearFilters();
        super.disconnect();
    }
}
