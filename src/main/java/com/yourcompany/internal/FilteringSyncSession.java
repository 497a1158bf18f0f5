package com.yourcompany.internal;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.SyncMessage;

public class FilteringSyncSession extends BaseSyncClient {

    public SyncFilter filterState;

    public FilteringSyncSession(SyncClientDelegate delegate) {
        super(delegate);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Created here, so initialize must run before any filter or shouldDrop call.
        filterState = new SyncFilter();
    }

    /**
     * Every accepts method returns true; events only update the filter, and dropping is decided
     * later in shouldDrop.
     */
    @Override
    public boolean acceptsTimedEvent2(ChannelEvent event, long timeMs) {
        // Updating state, we accept all events
        filterState.filter(event);
        return true;
    }

    @Override
    public boolean acceptsEvent2(ChannelEvent event) {
        filterState.filter(SyncFilter.FilterType.PLAY_FILTER, event);
        return true;
    }

    @Override
    public boolean acceptsEvent(ChannelEvent event) {
        filterState.filter(SyncFilter.FilterType.PAUSE_FILTER, event);
        return true;
    }

    @Override
    public boolean acceptsNamedEvent(ChannelEvent event, String name) {
        filterState.filter(SyncFilter.FilterType.STOP_FILTER, event);
        return true;
    }

    @Override
    public boolean acceptsTimedEvent(ChannelEvent event, long timeMs) {
        filterState.filter(SyncFilter.FilterType.SEEK_FILTER, event, timeMs);
        return true;
    }

    @Override
    public boolean shouldDrop(SyncMessage message) {
        return !filterState.accepts(message);
    }

    @Override
    public void onCaptionsChanged(ChannelEvent event, List<VideoTrackInfo> videoTrackInfo) {
        // A null or empty track list counts as captions off.
        if (videoTrackInfo == null || videoTrackInfo.isEmpty()) {
            filterState.filter(SyncFilter.FilterType.CC_OFF_FILTER, event);
        } else {
            filterState.filter(SyncFilter.FilterType.CC_ON_FILTER, event);
        }
        super.onCaptionsChanged(event, videoTrackInfo);
    }

    @Override
    public void onReset() {
        // The filter is cleared before the base reset runs.
        filterState.reset();
        super.onReset();
    }
}
