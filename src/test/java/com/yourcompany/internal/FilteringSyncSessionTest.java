/*
 * Wraps a DefaultSyncClient in a FilteringSyncSession and feeds statuses into the base client as
 * if the TV had sent them. The session's receiver records each delivered status as "guid status",
 * so a test issues a command on the session and then compares the exact delivered sequence. The
 * fields are per instance, and JUnit creates a new instance for each test, so no filter state
 * carries over between tests.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

/** The echo-status filter: statuses the TV sends before it acts on a command do not reach the UI. */
@RunWith(RobolectricTestRunner.class)
public class FilteringSyncSessionTest {

    final DefaultSyncClient base = new DefaultSyncClient();
    final FilteringSyncSession session = new FilteringSyncSession(base);
    final List<String> delivered = new ArrayList<>();
    final AppVideo video = new AppVideo("g1", "Title", "img", false);

    {
        // The instance initializer registers the receiver, and the cast assumes only
        // VideoStatusMessage values reach it in these tests.
        session.addReceiver(m -> delivered.add(((VideoStatusMessage) m).getGUID() + " " + m.getStatus()));
    }

    /**
     * The message enters at the base client, below the filter, the way a TV status would.
     */
    void tvSays(String guid, String status, long position) {
        VideoStatusMessage message = new VideoStatusMessage();
        message.setGUID(guid);
        message.setVideoStatus(status);
        message.setVideoPosition(position);
        base.onReceive(message);
    }

    @Test
    public void pauseDropsPlayingEchoOfThatVideoOnly() {
        session.pauseVideo(video);
        tvSays("g1", "PLAYING", 1000);
        tvSays("g2", "PLAYING", 1000);
        tvSays("g1", "PAUSED_BY_USER", 1000);
        // The pause drops only g1's PLAYING echo; g2's PLAYING and g1's PAUSED_BY_USER both get
        // through.
        assertEquals(List.of("g2 PLAYING", "g1 PAUSED_BY_USER"), delivered);
    }

    @Test
    public void seekDropsPositionsOutsideTheWindow() {
        // After a seek to 60,000 ms, the status at 10,000 ms is 50 s away and dropped, while the
        // one at 61,000 ms is 1 s away and delivered.
        session.seekVideo(video, 60000);
        tvSays("g1", "PLAYING", 10000);
        tvSays("g1", "PLAYING", 61000);
        assertEquals(List.of("g1 PLAYING"), delivered);
    }

    @Test
    public void stopDropsEverythingUntilTheVideoStartsAgain() {
        session.stopVideo(video, BaseSyncClient.REASON_STOP_BY_USER);
        tvSays("g1", "PLAYING", 0);
        tvSays("g1", "FINISHED", 0);
        // onVideoStart lifts the stop filter, so the LOADING that follows is the only status
        // delivered.
        session.onVideoStart(video, 0);
        tvSays("g1", "LOADING", 0);
        assertEquals(List.of("g1 LOADING"), delivered);
    }

    @Test
    public void anExpiredPauseFilterLetsThePlayingStatusThrough() {
        session.pauseVideo(video);
        // The g1 filter's creation time is pushed back by the default timeout plus one second, so
        // it counts as expired when the next status arrives.
        session.filterState.filters.get("g1").createdAt = new Date(System.currentTimeMillis() - SyncFilter.DEFAULT_FILTER_TIMEOUT_MS - 1000);
        tvSays("g1", "PLAYING", 1000);
        assertEquals(List.of("g1 PLAYING"), delivered);
    }
}
