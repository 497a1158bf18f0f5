/*
 * Suppresses or rewrites incoming video status messages for a short time after a filter is enabled
 * for that video. Filters are keyed by video GUID, at most one per video, and each stores its
 * type, creation time and an optional seek target. enableFilter adds or replaces an entry, and
 * shouldFilter checks each VideoStatusMessage against the entry for its GUID. Entries are dropped
 * when they expire, on disableFilters and on clearFilters.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncFilter {

    public static final String TAG = "SyncFilter";

    // Lifetime of a STOP filter
    public static final long STOP_FILTER_TIMEOUT_MS = 4000;

    // Lifetime of SEEK, PLAY, PAUSE and CC filters
    public static final long DEFAULT_FILTER_TIMEOUT_MS = 2000;

    // Allowed distance between the seek target position and the reported position
    public static final int SEEK_WINDOW_MS = 30000;

    // <GUID, Filter>
    public Map<String, FilterEntry> filters = new ConcurrentHashMap<>();

    /**
     * Clearing at construction also logs the empty filter table.
     */
    public SyncFilter() {
        clearFilters();
    }

    /**
     * Iterate on all filters for given message.
     *
     * @param message SyncMessage
     * @return true if message has to be filtered, false otherwise.
     */
    public boolean shouldFilter(SyncMessage message) {

        // Only VideoStatusMessage instances are filtered or modified; every other message passes.
        if (!(message instanceof VideoStatusMessage))
            return false;

        VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;

        FilterEntry filterEntry = null;
        // An empty GUID is treated like a missing one, so no filter can match and the message
        // passes.
        String guid = TextUtils.isEmpty(videoStatusMessage.getGUID()) ? null : videoStatusMessage.getGUID();
        if (guid != null) {
            filterEntry = filters.get(guid);
        }
        if (filterEntry == null) {
            return false;
        } else if (filterEntry.type == FilterType.NO_FILTER) {
            return false;
        } else {
            // The expired entry is removed from the map and this message passes unfiltered.
            if (filterEntry.isExpired()) {
                // Expiry is checked lazily here, and again in removeExpired whenever a new filter
                // is enabled.
                filters.remove(guid);
                return false;
            }

                // Filter every status while a STOP filter is active
                if (filterEntry.type == FilterType.STOP_FILTER ) {
                    Logger.w(TAG, "FILTERING for STOP!");
                    Logger.w(TAG, String.format("Message = %s", message.toString()));
                    Logger.w(TAG, toString());
                    return true;
                }

            // Filter the PLAYING status if there is a pause filter
            if (filterEntry.type == FilterType.PAUSE_FILTER
                    && "PLAYING".equals(videoStatusMessage.getVideoStatus())) {
                Logger.w(TAG, "FILTERING for PAUSE!");
                Logger.w(TAG, String.format("Message = %s", message.toString()));
                Logger.w(TAG, toString());
                return true;
            }

            // Filter the paused by user status if there is a play filter
            if (filterEntry.type == FilterType.PLAY_FILTER
                    && "PAUSED_BY_USER".equals(videoStatusMessage.getVideoStatus())) {
                Logger.w(TAG, "FILTERING for PLAY!");
                Logger.w(TAG, String.format("Message = %s", message.toString()));
                Logger.w(TAG, toString());
                return true;
            }

            // Filter if the position received from the TV is out of the seek window
                if (filterEntry.type == FilterType.SEEK_FILTER
                        && ("PLAYING".equals(videoStatusMessage.getVideoStatus())
                        || "BUFFERING".equals(videoStatusMessage.getVideoStatus())
                        || "LOADING".equals(videoStatusMessage.getVideoStatus())
                        || "PAUSED_BY_USER".equals(videoStatusMessage.getVideoStatus()))
                        && (0 != filterEntry.targetPosition) &&
                        (filterEntry.targetPosition + SEEK_WINDOW_MS < videoStatusMessage.getVideoPosition() ||
                                filterEntry.targetPosition - SEEK_WINDOW_MS > videoStatusMessage.getVideoPosition())) {
                    // Reached only for the four listed statuses with a non-zero target. Example:
                    // with targetPosition 60000, a reported position of 95000 lies beyond 60000 +
                    // 30000 and is filtered, while 85000 passes.
                    Logger.w(TAG, "FILTERING for SEEK!");
                    Logger.w(TAG, "Message = " + message.toString());
                    Logger.w(TAG, toString());
                    return true;
                }


                // Always modify the video message if it has been set into CC_OFF mode.
                if (filterEntry.type == FilterType.CC_OFF_FILTER &&
                        videoStatusMessage.getClosedCaptions() != null &&
                        videoStatusMessage.getClosedCaptions().getCurrentTextTrack() != null) {
                    // Set current text track to null
                    videoStatusMessage.getClosedCaptions().setCurrentTextTrack(null);
                    // The message is changed in place and still delivered, because this branch
                    // returns false.
                    Logger.w(TAG, "MODIFYING for CC OFF!");
                    Logger.w(TAG, "Message = " + videoStatusMessage);
                    return false;
                }

                // Always modify the video message if it has been set into CC_ON mode.
                if (filterEntry.type == FilterType.CC_ON_FILTER &&
                        videoStatusMessage.getClosedCaptions() != null &&
                        videoStatusMessage.getClosedCaptions().getCurrentTextTrack() == null) {
                    // A placeholder track is set only when captions exist but have no current
                    // track, so the delivered message reports captions as on.
                    SyncTextTrack fakeTextTrack = new SyncTextTrack(1L, "fake");
                    videoStatusMessage.getClosedCaptions().setCurrentTextTrack(fakeTextTrack);
                    Logger.w(TAG, "MODIFYING for CC ON!");
                    Logger.w(TAG, "Message = " + message);
                    return false;
                }

        }
        // Any other combination, such as a PAUSE filter with a BUFFERING status, lets the message
        // through.
        return false;
    }

    public void enableFilter(FilterType type, AppVideo event) {
        // A target position of 0 turns off the seek window check in shouldFilter.
        enableFilter(type, event, 0);
    }

    public void enableFilter(FilterType type, AppVideo event, long targetPostion) {

        // Clean up old entries
        removeExpired();

        FilterEntry filter = new FilterEntry();
        filter.video = event;
        filter.type = type;
        filter.createdAt = new Date();
        filter.targetPosition = targetPostion;

        String guid = keyFor(event);
        // Events without a GUID are not stored, but the enable is still logged. A new filter for
        // the same GUID replaces the old one.
        if (!TextUtils.isEmpty(guid)) {
            filters.put(guid, filter);
        }
        Logger.v(TAG, "Enable filter");
        Logger.v(TAG, this.toString());
    }

    // Disable filter for this event
    public void disableFilters(AppVideo event) {
        // keyFor returns an empty string for a null event or an empty GUID, and that case takes
        // the warning branch.
        String guid = keyFor(event);

        if (!TextUtils.isEmpty(guid)) {
            filters.remove(guid);
            Logger.v(TAG, String.format("Disable filters for %s", event));
        } else {
            Logger.w(TAG, String.format("Trying to disable filters for a null video"));
        }
        Logger.v(TAG, this.toString());
    }

    public void clearFilters() {
        filters.clear();
        Logger.v(TAG, "Disable filters");
        Logger.v(TAG, this.toString());
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("------------------------------------\n");
        str.append("Sync HB Filter\n");
        str.append("------------------------------------\n");
        for (Map.Entry<String, FilterEntry> entry : filters.entrySet()) {
            str.append(String.format("FilteredVideoInfo       = %s\n", entry.getValue().video));
            str.append(String.format("FilterType              = %s\n", entry.getValue().type));
            // The value printed under this label is the entry's age in milliseconds.
            str.append(String.format("FilterTimeLeft          = %d\n", entry.getValue().getAgeMillis()));
            str.append(String.format("TargetPosition          = %d\n", entry.getValue().targetPosition));
            str.append("------------------------------------\n");
        }

        return str.toString();
    }

    public final void removeExpired() {
        // ConcurrentHashMap's entry-set iterator supports remove, so expired entries can be
        // dropped during the walk.
        Iterator<Map.Entry<String, FilterEntry>> it = filters.entrySet().iterator();
        while (it.hasNext()) {
            FilterEntry entry = it.next().getValue();
            if (entry.isExpired()) {
                it.remove();
            }
        }
        Logger.v(TAG, "Clean filters");
        Logger.v(TAG, this.toString());
    }

    public final String keyFor(AppVideo event) {
        if (event != null && !TextUtils.isEmpty(event.getGuid()))
            return event.getGuid();
        return "";
    }

    public enum FilterType {
        CC_OFF_FILTER,
        CC_ON_FILTER,
        NO_FILTER,
        SEEK_FILTER,
        STOP_FILTER,
        PAUSE_FILTER,
        PLAY_FILTER
    }

    public static class FilterEntry {
        public AppVideo video;
        public FilterType type;
        public long targetPosition;
        public Date createdAt = new Date();

        public long getAgeMillis() {
            // Age is taken from the wall clock and computed again on each call.
            return new Date().getTime() - createdAt.getTime();
        }

        /**
         * Example: a STOP filter created 4500 ms ago is expired, while PLAY, PAUSE, SEEK and CC
         * filters expire once older than 2000 ms. NO_FILTER and a null type never expire here.
         */
        public boolean isExpired() {
            if (getAgeMillis() > STOP_FILTER_TIMEOUT_MS && type == FilterType.STOP_FILTER) {
                return true;
            }

            if (getAgeMillis() > DEFAULT_FILTER_TIMEOUT_MS && type == FilterType.SEEK_FILTER) {
                return true;
            }

            if (getAgeMillis() > DEFAULT_FILTER_TIMEOUT_MS &&
                    (type == FilterType.CC_ON_FILTER || type == FilterType.CC_OFF_FILTER)) {
                return true;
            }

            if (getAgeMillis() > DEFAULT_FILTER_TIMEOUT_MS &&
                    (type == FilterType.PLAY_FILTER || type == FilterType.PAUSE_FILTER)) {
                return true;
            }
            return false;
        }
    }
}
