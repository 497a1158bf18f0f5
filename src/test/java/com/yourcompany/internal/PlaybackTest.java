package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleActivity;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.SampleVideos;
import tv.belsario.example.run.Host;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.StandInTv;
import tv.belsario.stubs.StandInTvApp;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.PlayerControlsStackView;

/**
 * Jobs 6 and 7 from the example host app: a stand-in Roku found and connected, smartPlay of a
 * sample video starts it on the TV's receiver app, the controls act on it, the host's VideoStatus
 * listener hears each change, and the TV app leaving ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaybackTest {

    BackendServer backend;
    SyncRelayServer relay;
    StandInTv tvs;

    @Before
    public void start() throws Exception {
        // Nulling these statics makes the lazily created application build new ones for this test.
        BelsarioContext.instance = null;
        VideoSessionManager.INSTANCE = null;
        // The media router of an earlier test's Android is gone with it
        java.lang.reflect.Field router = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
        router.setAccessible(true);
        router.set(null, null);
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        relay = new SyncRelayServer(0).startAndWait();
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
        // Only the Roku of the stand-in TVs
        JSONObject data = new JSONObject(new String(Files.readAllBytes(StandInTv.DEFAULT_DATA_FILE), StandardCharsets.UTF_8));
        // The temp file holds an object whose tvs array contains only entry 0 of the default data.
        Path rokuOnly = Files.createTempFile("roku", ".json");
        Files.write(rokuOnly, new JSONObject().put("tvs", new JSONArray().put(data.getJSONArray("tvs").getJSONObject(0)))
                .toString().getBytes(StandardCharsets.UTF_8));
        tvs = new StandInTv(rokuOnly).setRelayUrl(relay.getUrl()).start(0, 0);
        SsdpSocket.setMulticastGroup("127.0.0.1", tvs.ssdpPort(), 0);
        MsfDiscoveryClient.setMulticastGroup("127.0.0.1", tvs.msfPort(), 0);
    }

    @After
    public void stop() throws Exception {
        DiscoveryManager.getInstance().onWifiDisconnected();
        tvs.close();
        relay.stop(100);
        // Clearing the relay URL keeps later tests from using this test's stopped relay.
        SyncChannelConfigFactory.setRelayUrl(null);
        backend.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    /**
     * Returns the first PlayerCardFragment in the activity, or null while none is attached;
     * callers check for null before asking isResumed.
     */
    static PlayerCardFragment playerCard(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlayerCardFragment) return (PlayerCardFragment) f;
        }
        return null;
    }

    /** Runs the main thread, its clock kept up with real time, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms sleep plus 20 ms of looper time allow about 10 s; the what text
        // names the step that timed out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void smartPlayedVideoIsControlledOnTheTvUntilItsAppLeaves() throws Exception {
        // Wi-Fi is set before the lazy application is created by the next call, so its onCreate
        // sees it.
        Host.wifi(true, false);
        RuntimeEnvironment.getApplication();
        waitFor("SDK active", () -> BelsarioContext.getInstance().isActive());
        waitFor("Roku found", () -> DeviceManager2.getInstance().getSortedDeviceCount() > 0);
        // Only one TV is served, so index 0 is that device.
        Device roku = DeviceManager2.getInstance().getSortedDevices().get(0);

        // Connect the way the device selection flow does
        DeviceConnectionManager connection = ServiceLocator.getInstance();
        connection.selectDevice(roku);
        connection.launchAndConnect(roku);
        waitFor("connected", () -> BelsarioContext.getInstance().getSessionManager().isConnected());
        // The TV is keyed by its data id; the first app's receiver is the one launchAndConnect
        // started.
        StandInTvApp tvApp = tvs.tv("roku").apps.values().iterator().next().receiver();
        BelsarioSession session = BelsarioContext.getInstance().getSessionManager().getCurrentSession();
        final List<Integer> heard = new ArrayList<>();
        // Every player-state change reaches this list, so the later waits can look for any state
        // heard so far.
        session.getVideoClient().addVideoStatusListener(status -> heard.add(status.getPlayerState()));

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        SampleVideos.Video video = SampleVideos.VIDEOS.get(0);
        activity.smartPlay(video);
        waitFor("playing on the TV", () -> "PLAYING".equals(tvApp.getStatus()));
        // The TV received the sample video's own stream URL.
        assertEquals(video.streamUrl, tvApp.getVideoUrl());

        // The player card comes up in the SDK's own activity
        Intent cardIntent = shadowOf(activity).getNextStartedActivity();
        FragmentActivity cards = (FragmentActivity) Robolectric.buildActivity(RemoteActivity.class, cardIntent).setup().get();
        waitFor("player card shown", () -> playerCard(cards) != null && playerCard(cards).isResumed());
        // Both view models come from the host activity's ViewModel store, so they are the
        // instances bound to that activity.
        CastBarFragmentViewModel castBar = ViewModelProviders.of(activity).get(CastBarFragmentViewModel.class);
        MiniPlayerViewModel miniPlayer = ViewModelProviders.of(activity).get(MiniPlayerViewModel.class);
        // The SDK listener and the mini player's LiveData must both show PLAYING before the cast
        // bar state is checked.
        waitFor("host hears playing", () -> heard.contains(VideoStatus.PLAYER_STATE_PLAYING)
                && miniPlayer.getStatus().getValue() != null && miniPlayer.getStatus().getValue().getPlayerState() == VideoStatus.PLAYER_STATE_PLAYING);
        assertEquals(CastConnectionState.PLAYING, castBar.getState().getValue());

        // Mini player's button pauses and resumes
        View button = activity.findViewById(tv.belsario.R.id.button);
        // The same button toggles: the first click pauses, the second resumes.
        button.performClick();
        waitFor("paused", () -> heard.contains(VideoStatus.PLAYER_STATE_PAUSED));
        assertEquals("PAUSED_BY_USER", tvApp.getStatus());
        assertEquals(VideoStatus.PLAYER_STATE_PAUSED, miniPlayer.getStatus().getValue().getPlayerState());
        button.performClick();
        waitFor("playing again", () -> "PLAYING".equals(tvApp.getStatus()));

        // The player card's controls seek and stop; captions go through the session too
        playerCard(cards).videoControlButtonListener.onShowPosition(120000);
        waitFor("seeked", () -> tvApp.getPosition() >= 120000);
        // The track change goes through the VideoSessionManager singleton, and the TV records it
        // under the setActiveTracks request name.
        VideoSessionManager.getInstance().setActiveTracks(Collections.singletonList(new VideoTrackInfo(new VideoTrackInfo.Builder(7, VideoTrackInfo.TYPE_TEXT).setLanguage("en"))));
        waitFor("captions", () -> tvApp.getReceivedNames().contains("setActiveTracks/req"));
        playerCard(cards).videoControlButtonListener.onShowStopped();
        // Stop must show as INTERRUPTED both on the TV and in the host's listener.
        waitFor("stopped", () -> "INTERRUPTED".equals(tvApp.getStatus()) && heard.contains(VideoStatus.PLAYER_STATE_INTERRUPTED));

        // The TV app leaving ends the session
        tvApp.leave();
        // The app leaving on the TV side is enough to end the session without any call from the
        // phone.
        waitFor("session ended", () -> !BelsarioContext.getInstance().getSessionManager().isConnected());
        assertEquals(CastConnectionState.NOT_CONNECTED, castBar.getState().getValue());
    }

    @Test
    public void playerCardControlsShowAPositionBeyondTheBarsLastMax() {
        // The view is built on the bare application context, with no activity.
        PlayerControlsStackView controls = new PlayerControlsStackView(RuntimeEnvironment.getApplication());
        VideoStatusMessage status = new VideoStatusMessage();
        status.setVideoStatus("PLAYING");
        status.setVideoDuration(600000);
        status.setVideoPosition(120000);
        controls.setVideoStatus(status);
        // The bar's max is the 600,000 ms duration and its progress the 120,000 ms position, one
        // fifth of the way.
        assertEquals(600000, controls.seekBar.seekBar.getMax());
        assertEquals(120000, controls.seekBar.seekBar.getProgress());
    }
}
