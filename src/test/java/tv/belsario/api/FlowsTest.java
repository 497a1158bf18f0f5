package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.yourcompany.internal.AppInstallContract;
import com.yourcompany.internal.AppInstallDeviceManager;
import com.yourcompany.internal.AppInstallFragment;
import tv.belsario.R;
import com.yourcompany.internal.BaseState;
import com.yourcompany.internal.CastUiController;
import com.yourcompany.internal.Device;
import com.yourcompany.internal.DeviceCardFragment;
import com.yourcompany.internal.DeviceManager2;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.DeviceStatusView;
import com.yourcompany.internal.SmartPlayContract;
import com.yourcompany.internal.DiscoveryManager;
import com.yourcompany.internal.LifecycleState;
import com.yourcompany.internal.ManualAppInstallCardFragment;
import com.yourcompany.internal.MultiDeviceSmartInstallContract;
import com.yourcompany.internal.PlaylistContract;
import com.yourcompany.internal.PreferenceStore;
import com.yourcompany.internal.VideoSessionManager;
import com.yourcompany.internal.FirstTimeHelpContract;
import com.yourcompany.internal.MsfDiscoveryClient;
import com.yourcompany.internal.ServiceLocator;
import com.yourcompany.internal.SettingsFacade;
import com.yourcompany.internal.SmartPlayChecker;
import com.yourcompany.internal.SsdpSocket;
import com.yourcompany.internal.UiConfigManager;

import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleActivity;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.SampleVideos;
import tv.belsario.example.run.Host;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.StandInTv;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;

/** The flows (jobs 3, 5, 6, 8, 9) from the example host app's start, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FlowsTest {
    /**
     * Recreated for each test; screen stays null if setup fails before the activity is built,
     * which the after method checks.
     */
    private BackendServer backend;
    private SyncRelayServer relay;
    private StandInTv tvs;
    private ActivityController<ExampleActivity> screen;
    /**
     * Gives setup the running test's name, which decides the backend data file.
     */
    @Rule public TestName test = new TestName();

    @Before
    public void start() throws Exception {
        // Clears the SDK's static instance before the app starts, so init builds a fresh context.
        BelsarioContext.instance = null;
        // The media router library keeps the process's router in a static, made over an earlier
        // test's Android (Robolectric resets the framework router): this test needs a new one.
        ReflectionHelpers.setStaticField(androidx.mediarouter.media.MediaRouter.class, "sGlobal", null);
        // Likewise the local broadcasts: an earlier test's connection manager must not hear this one's.
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        // Default layout config; some tests switch to another workflow type later.
        UiConfigManager.initialize(new LayoutsConfig());
        // Static singletons and the play counter are cleared so an earlier test's state does not
        // carry into this start.
        ServiceLocator.instance = null;
        SmartPlayChecker.playCount = 0;
        VideoSessionManager.INSTANCE = null;
        // Names starting with installCards get a config in which the TV cannot open its store.
        // Guided install is on unless the name contains Manual, so installCardsGuide... gets
        // guided true and installCardsManual... gets false. Every other test uses the default data
        // file.
        backend = new BackendServer(test.getMethodName().startsWith("installCards") ? storeLessRoku(!test.getMethodName().contains("Manual")) : BackendServer.DEFAULT_DATA_FILE).start(0);
        relay = new SyncRelayServer(0).startAndWait();
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
        tvs = new StandInTv(onlyTvs("roku")).start(0, 0).setRelayUrl(relay.getUrl());
        SsdpSocket.setMulticastGroup("127.0.0.1", tvs.ssdpPort(), 0);
        MsfDiscoveryClient.setMulticastGroup("127.0.0.1", tvs.msfPort(), 0);
        // Wi-Fi is turned on before the lazy application is created on the next line.
        Host.wifi(true, false);
        RuntimeEnvironment.getApplication();
        // Up to 10 s for the config to make the SDK active, then up to 10 s for discovery to list
        // at least one device; only after both is the activity built and set up.
        assertTrue(Host.waitFor(() -> BelsarioContext.getInstance().isActive(), 10000));
        assertTrue(Host.waitFor(() -> DeviceManager2.getInstance().getSortedDeviceCount() > 0, 10000));
        screen = Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    /** Android starts the SDK's activity the flow asked for (Robolectric only records the intent). */
    static void openRemote(ExampleActivity activity) {
        Intent started;
        // Drains every recorded start intent; only those for RemoteActivity are built and set up,
        // others are dropped.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (RemoteActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(RemoteActivity.class, started).setup();
            }
        }
        // Lets work posted by the newly set-up activity run.
        Host.idle();
    }

    /** A data file with only the named TVs of the stand-in's (the others' fixed ports stay free). */
    static Path onlyTvs(String... ids) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(StandInTv.DEFAULT_DATA_FILE), StandardCharsets.UTF_8));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < data.getJSONArray("tvs").length(); i++) {
            JSONObject tv = data.getJSONArray("tvs").getJSONObject(i);
            if (Arrays.asList(ids).contains(tv.getString("id"))) {
                kept.put(tv);
            }
        }
        Path file = Files.createTempFile("tvs", ".json");
        Files.write(file, new JSONObject().put("tvs", kept).toString().getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        return file;
    }

    /** The served config with a Roku that can't open its app store, its guided install enabled or not. */
    static Path storeLessRoku(boolean guided) throws Exception {
        // Edits the served config under the belsario-example key: canLaunchAppStore is set false
        // in the allowed device's controllerInfo. When guided is true, enable is also set true in
        // that device's screenConfig entry. The result is written to a temporary file that is
        // deleted on exit.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(BackendServer.DEFAULT_DATA_FILE), StandardCharsets.UTF_8));
        JSONObject app = data.getJSONObject("belsario-example");
        app.getJSONObject("allowedDevices").getJSONObject("roku").getJSONObject("controllerInfo").put("canLaunchAppStore", false);
        if (guided) {
            app.getJSONObject("uiConfig").getJSONObject("screenConfig").getJSONObject("roku").put("enable", true);
        }
        Path file = Files.createTempFile("config", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        return file;
    }

    /** The user picks the TV on the device selection card the flow shows. */
    static void chooseTv(ExampleActivity activity, Device tv) throws Exception {
        // Keeps opening requested activities, for up to 5 s, until the top card is a
        // SmartPlayContract.Presenter.
        assertTrue(Host.waitFor(() -> {
            openRemote(activity);
            return UiConfigManager.getUiStackManager().getTopCard() instanceof SmartPlayContract.Presenter;
        }, 5000));
        // Invokes the card's private deviceClickListener field directly, standing in for a tap on
        // the TV entry.
        ReflectionHelpers.<DeviceListView.OnDeviceClickListener>getField(UiConfigManager.getUiStackManager().getTopCard(), "deviceClickListener").onDeviceClick(tv);
        Host.idle();
    }

    @After
    public void stop() throws Exception {
        // Pause, stop and destroy, in the order Android uses when an activity goes away.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        DiscoveryManager.getInstance().onWifiDisconnected();
        BelsarioContext.instance = null;
        AppStateMonitor.instance = null;
        // The UI stack drops its references to cards so they do not outlive this test.
        UiConfigManager.getUiStackManager().clearReferences();
        SettingsFacade.instance = null;
        ServiceLocator.instance = null;
        tvs.close();
        relay.stop();
        backend.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    private CastUiController manager() {
        // The current workflow's entry point manager; it can be null before a flow starts, which
        // is why some waits check it first.
        return UiConfigManager.getWorkflowManager().getEntryPointManager();
    }

    @Test
    public void castFlowShowsHelpThenAutoSelectsTheOnlyTvAndLaunchesItsApp() throws Exception {
        ExampleActivity activity = screen.get();
        Device roku = DeviceManager2.getInstance().getSortedDevices().get(0);
        BelsarioContext.getInstance().getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        // The cast flow shows the help card first; finishing it lets the flow auto-select the only
        // TV and launch app 12345 there.
        openRemote(activity);

        assertEquals(CastUiController.EntryPointStatus.CAST_ICON, manager().getLauncher().getEntryPoint());
        FirstTimeHelpContract.ConnectionCard help = (FirstTimeHelpContract.ConnectionCard) UiConfigManager.getUiStackManager().getTopCard();
        help.finishHelp();

        StandInTv.App app = tvs.tv("roku").app("12345");
        assertTrue(Host.waitFor(app::isRunning, 8000));
        assertEquals(roku, ServiceLocator.getInstance().getCurrentDevice());
        assertFalse("the help card is shown once", PreferenceStore.getShowWalkThrough());
    }

    @Test
    public void smartPlayRefusesWithTheCodeOrStartsTheFlowToTheTv() throws Exception {
        ExampleActivity activity = screen.get();
        BelsarioContext sdk = BelsarioContext.getInstance();
        List<Integer> codes = new ArrayList<>();
        SampleVideos.Video video = SampleVideos.VIDEOS.get(0);

        // Passed the Application instead of an Activity, this request is answered with GENERIC.
        // The next one, naming an unknown video, is answered with FAILED_TO_RESOLVE_METADATA. The
        // codes are asserted in the order the answers arrive.
        sdk.smartPlay(activity.getApplication(), new BelsarioRequest(video, 0, s -> codes.add(s.getStatusCode())));
        // The SDK holds the request weakly, so the host keeps it until its answer comes.
        BelsarioRequest unknownVideo = new BelsarioRequest("not-a-video", 0, s -> codes.add(s.getStatusCode()));
        sdk.smartPlay(activity, unknownVideo);
        // Unasserted wait of up to 20 s; the equality check below catches a missing answer.
        Host.waitFor(() -> codes.size() == 2, 20000);
        Reference.reachabilityFence(unknownVideo);
        assertEquals(Arrays.asList(BelsarioStatus.GENERIC, BelsarioStatus.FAILED_TO_RESOLVE_METADATA), codes);

        // A valid request from the activity adds no status code, so the size stays 2. Instead the
        // flow starts with SMART_PLAY as entry point, and the session's requested video holds this
        // video as its app data.
        sdk.smartPlay(activity, new BelsarioRequest(video, 5000, s -> codes.add(s.getStatusCode())));
        assertTrue("metadata came through the adapter and the flow started", Host.waitFor(() -> manager() != null && manager().isStateStartedOrPausedOrStopped(), 5000));
        assertEquals(2, codes.size());
        assertEquals(CastUiController.EntryPointStatus.SMART_PLAY, manager().getLauncher().getEntryPoint());
        assertEquals(video, VideoSessionManager.getInstance().getRequestedVideo().getAppData());
    }

    @Test
    public void smartHelpRunsInTheChromecastWorkflowAndStops() throws Exception {
        ExampleActivity activity = screen.get();
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.setUiConfig(new LayoutsConfig().setWorkflowType(LayoutsConfig.WorkflowType.CHROMECAST));

        // smartHelp returns true when it starts a flow and false while an entry point is already
        // running.
        assertTrue(sdk.smartHelp(activity));
        assertEquals(CastUiController.EntryPointStatus.SMART_HELP, manager().getLauncher().getEntryPoint());
        assertTrue(manager().isStateStartedOrPausedOrStopped());
        assertFalse("one entry point at a time", sdk.smartHelp(activity));
        // The intro state sits two levels down, as the entry point manager's child's child;
        // stopping smart help must leave it STOPPED.
        BaseState intro = (BaseState) manager().child.child;
        sdk.stopSmartHelpOnActivity(activity);
        assertEquals(LifecycleState.SubState.STOPPED, intro.subState);

        sdk.disableFirstTimeHelpCard();
        assertFalse(PreferenceStore.getShowWalkThrough());
    }

    @Test
    public void signInIsAskedWhenTheVideoNeedsItAndResumesTheFlow() throws Exception {
        ExampleActivity activity = screen.get();
        BelsarioContext sdk = BelsarioContext.getInstance();
        List<android.app.Activity> asked = new ArrayList<>();
        // A one-element holder the anonymous adapter reads, so the test can change the value
        // later; null means not signed in.
        Object[] user = {null};
        sdk.setAuthenticationAdapter(new IAuthenticationAdapter() {
            public Object getUserAuthenticationStatus() { return user[0]; }
            public void startUserAuthentication(android.app.Activity a) { asked.add(a); }
        });
        // Replaces the private smart play adapter with SampleVideos whose metadata always requires
        // authentication, passing failures through unchanged.
        ReflectionHelpers.setField(sdk, "mSmartPlayAdapter", new SampleVideos() {
            @Override
            public void getMetadataFromVideo(Object video, tv.belsario.utils.ICommandCallback<VideoMetadata> callback) {
                super.getMetadataFromVideo(video, new tv.belsario.utils.ICommandCallback<VideoMetadata>() {
                    public void onSuccess(VideoMetadata m) { m.setAuthenticationRequired(true); callback.onSuccess(m); }
                    public void onFailure(tv.belsario.utils.BelsarioError e) { callback.onFailure(e); }
                });
            }
        });
        sdk.smartPlay(activity, new BelsarioRequest(SampleVideos.VIDEOS.get(0), 0, s -> { }));
        // Choosing the TV continues the flow, which now asks the adapter to start authentication
        // instead of launching the app.
        chooseTv(activity, DeviceManager2.getInstance().getSortedDevices().get(0));
        assertTrue(Host.waitFor(() -> !asked.isEmpty(), 8000));
        assertFalse("the flow waits for the sign-in", tvs.tv("roku").app("12345").isRunning());
        // The user is marked signed in before the completion is reported, so the adapter's status
        // reads non-null from then on.
        user[0] = "signed-in";
        sdk.onUserAuthCompleted(activity, true);
        openRemote(activity);
        // Starting the remote activity on each round lets the resumed flow go on to launch the
        // app.
        assertTrue(Host.waitFor(() -> { openRemote(activity); return tvs.tv("roku").app("12345").isRunning(); }, 8000));
    }

    @Test
    public void missingAppIsInstalledFromTheStoreThenLaunched() throws Exception {
        ExampleActivity activity = screen.get();
        // Walkthrough off, so the help card does not come first in this flow.
        PreferenceStore.setShowWalkThrough(false);
        StandInTv.App app = tvs.tv("roku").app("12345");
        tvs.tv("roku").setInstalled("12345", false);
        BelsarioContext.getInstance().getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        assertTrue(Host.waitFor(() -> {
            openRemote(activity);
            return UiConfigManager.getUiStackManager().getTopCard() instanceof AppInstallFragment;
        }, 8000));
        // Taps the install button; the wait below allows up to 20 s for the store install and the
        // launch.
        UiConfigManager.getUiStackManager().getTopCard().getView().findViewById(R.id.vzb_appInstallPrompt_installButton).performClick();
        assertTrue("the store installed it and the flow launched it", Host.waitFor(() -> {
            openRemote(activity);
            return app.isRunning();
        }, 20000));
    }

    @Test
    public void installCardsGuideTheUserWhenTheTvCannotOpenItsStore() throws Exception {
        ExampleActivity activity = screen.get();
        PreferenceStore.setShowWalkThrough(false);
        tvs.tv("roku").setInstalled("12345", false);
        BelsarioContext.getInstance().getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        assertTrue("the guided install card", Host.waitFor(() -> {
            openRemote(activity);
            return UiConfigManager.getUiStackManager().getTopCard() instanceof MultiDeviceSmartInstallContract.Presenter;
        }, 8000));
        android.view.ViewGroup steps = UiConfigManager.getUiStackManager().getTopCard().getView().findViewById(R.id.vzb_guided_app_install_guided_instructions_view);
        // Three instruction views are expected, one per step in the served config.
        assertEquals("the served config's steps", 3, steps.getChildCount());
    }

    @Test
    public void installCardsManualWhenTheTvCannotOpenItsStoreAndNoGuideIsConfigured() throws Exception {
        ExampleActivity activity = screen.get();
        PreferenceStore.setShowWalkThrough(false);
        tvs.tv("roku").setInstalled("12345", false);
        BelsarioContext.getInstance().getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        assertTrue("the manual install card", Host.waitFor(() -> {
            openRemote(activity);
            return UiConfigManager.getUiStackManager().getTopCard() instanceof ManualAppInstallCardFragment;
        }, 8000));
        // The manual card's button must close the card, and the app stays stopped because nothing
        // launched it.
        UiConfigManager.getUiStackManager().getTopCard().getView().findViewById(R.id.vzb_manualAppInstall_button).performClick();
        assertTrue("its button ends the flow", Host.waitFor(() -> !(UiConfigManager.getUiStackManager().getTopCard() instanceof ManualAppInstallCardFragment), 5000));
        assertFalse(tvs.tv("roku").app("12345").isRunning());
    }

    @Test
    public void smartHelpOffersTheSmartInstallCardForATvLackingTheApp() throws Exception {
        ExampleActivity activity = screen.get();
        PreferenceStore.setShowWalkThrough(false);
        tvs.tv("roku").setInstalled("12345", false);
        // Workflow switched to the CHROMECAST type with the player card enabled; smart help then
        // leads to the smart install card.
        BelsarioContext.getInstance().setUiConfig(new LayoutsConfig().setWorkflowType(LayoutsConfig.WorkflowType.CHROMECAST).setUsesPlayerCard(true));
        assertTrue(BelsarioContext.getInstance().smartHelp(activity));
        assertTrue("the smart install card", Host.waitFor(() -> {
            openRemote(activity);
            return UiConfigManager.getUiStackManager().getTopCard() instanceof PlaylistContract.Presenter;
        }, 8000));
        // The list object is read once; the wait relies on it being filled in place until it
        // equals the sorted devices.
        List<Device> offered = ((AppInstallDeviceManager) manager().child.child).getAppInstallableDevices();
        assertTrue("the TV lacking the app is listed", Host.waitFor(() -> offered.equals(DeviceManager2.getInstance().getSortedDevices()), 5000));
    }

    @Test
    public void smartPlayWhileTheTvPlaysAnotherVideoAsksBeforeSwitching() throws Exception {
        ExampleActivity activity = screen.get();
        PreferenceStore.setShowWalkThrough(false);
        StandInTv.App app = tvs.tv("roku").app("12345");
        BelsarioContext.getInstance().getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        // Waits for a connected session before playing, so the second play meets a TV that is
        // already playing.
        assertTrue(Host.waitFor(() -> { openRemote(activity); return BelsarioContext.getInstance().getSessionManager().isConnected(); }, 8000));
        activity.smartPlay(SampleVideos.VIDEOS.get(0));
        assertTrue(Host.waitFor(() -> { openRemote(activity); return "PLAYING".equals(app.receiver().getStatus()); }, 8000));

        SampleVideos.Video next = SampleVideos.VIDEOS.get(1);
        // Playing a different video while PLAYING brings up the switch card; confirming it must
        // change the receiver's URL to the new video's stream.
        activity.smartPlay(next);
        assertTrue("the switch video card", Host.waitFor(() -> {
            openRemote(activity);
            return UiConfigManager.getUiStackManager().getTopCard() instanceof AppInstallContract.AppInstallPresenter;
        }, 8000));
        UiConfigManager.getUiStackManager().getTopCard().getView().findViewById(R.id.vzb_switchVideo_confirmSwitchButton).performClick();
        assertTrue("the TV switched", Host.waitFor(() -> { openRemote(activity); return next.streamUrl.equals(app.receiver().getVideoUrl()); }, 8000));
    }

    @Test
    public void chromecastWorkflowShowsTheDeviceCardWhoseDisconnectEndsTheSession() throws Exception {
        ExampleActivity activity = screen.get();
        PreferenceStore.setShowWalkThrough(false);
        StandInTv.App app = tvs.tv("roku").app("12345");
        // In the CHROMECAST workflow the cast flow shows the device card while the app starts.
        BelsarioContext.getInstance().setUiConfig(new LayoutsConfig().setWorkflowType(LayoutsConfig.WorkflowType.CHROMECAST));
        BelsarioContext.getInstance().getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        assertTrue("the device card while the TV app starts", Host.waitFor(() -> {
            openRemote(activity);
            return UiConfigManager.getUiStackManager().getTopCard() instanceof DeviceCardFragment;
        }, 5000));
        // The status view is taken while the device card is on top; its disconnect button is
        // clicked only once the app runs and a screen device is set.
        DeviceStatusView status = UiConfigManager.getUiStackManager().getTopCard().getView().findViewById(R.id.deviceCard_device_status);
        assertTrue(Host.waitFor(() -> app.isRunning() && ServiceLocator.getInstance().getScreenDevice() != null, 8000));
        status.disconnectButton.performClick();
        assertTrue("the session ended and the TV app stopped", Host.waitFor(() ->
                ServiceLocator.getInstance().getScreenDevice() == null && !app.isRunning(), 5000));
    }

    @Test
    public void wifiBackReconnectsToTheLastUsedTv() throws Exception {
        ExampleActivity activity = screen.get();
        PreferenceStore.setShowWalkThrough(false);
        StandInTv.App app = tvs.tv("roku").app("12345");
        BelsarioContext.getInstance().getHomeFlows().startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        assertTrue(Host.waitFor(() -> { openRemote(activity); return app.isRunning(); }, 8000));
        assertTrue(Host.waitFor(() -> ServiceLocator.getInstance().getScreenDevice() != null, 8000));
        // Kept only for its deviceId, which is compared after the reconnect.
        Device roku = ServiceLocator.getInstance().getScreenDevice();

        // Wi-Fi off must clear the current device, within 5 s, before Wi-Fi comes back.
        Host.wifi(false, true);
        assertTrue(Host.waitFor(() -> ServiceLocator.getInstance().getCurrentDevice() == null, 5000));
        Host.wifi(true, true);
        // Wi-Fi back: the TV is found again (a new Device) and the SDK rejoins its running app.
        assertTrue("reconnected", Host.waitFor(() -> ServiceLocator.getInstance().getScreenDevice() != null
                && roku.deviceId.equals(ServiceLocator.getInstance().getScreenDevice().deviceId), 15000));
    }
}
