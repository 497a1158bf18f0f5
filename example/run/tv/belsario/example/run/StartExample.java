/*
 * Drives the example host app end to end under Robolectric. Before each test it starts a backend,
 * a sync relay, a set of TVs and two Cast receivers on loopback, and points the SDK's URLs,
 * multicast groups and ports at them; after each test it tears the screens, the SDK and the
 * servers down. The first test taps the host screen's buttons, answers the SDK's cards by finding
 * their views, and prints every step through say. The second test starts the test-mode host and
 * talks to its sender-test channel over the relay. Most waits run the main looper through
 * Host.waitFor.
 */
package tv.belsario.example.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.yourcompany.internal.AppInstallDeviceManager;
import com.yourcompany.internal.BaseDeviceController;
import com.yourcompany.internal.CommandRequest;
import com.yourcompany.internal.Device;
import com.yourcompany.internal.DeviceClientExtension;
import com.yourcompany.internal.DeviceConnectionManager;
import com.yourcompany.internal.DeviceManager2;
import com.yourcompany.internal.DiscoveryManager;
import com.yourcompany.internal.MsfDiscoveryClient;
import com.yourcompany.internal.ScreenHandlerFactory;
import com.yourcompany.internal.ServiceLocator;
import com.yourcompany.internal.SsdpRequestSender;
import com.yourcompany.internal.SsdpSocket;
import com.yourcompany.internal.UiConfigManager;
import com.yourcompany.internal.WakeOnLanSender;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleActivity;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.SampleVideos;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.StandInChromecast;
import tv.belsario.stubs.StandInTv;
import tv.belsario.stubs.StandInTvApp;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;

/**
 * The README's start command: runs the example host app under Robolectric with every stand-in
 * started on loopback (backend, sync relay, the TVs, a Chromecast) and the SDK's settings pointed
 * at them, uses its screen as a user would, and prints what happens; then the same host as a
 * tester builds it (test mode). The SDK's log goes to target/example-logcat.txt. Not part of the
 * test suite (run it with -Dtest=StartExample).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartExample {

    /** The Chromecast receiver app id the example config allows (allowedDevices.chromecast). */
    static final String CAST_APP_ID = "B1E5A210";
    /**
     * Relative to the working directory; startStandIns creates its parent directory before opening
     * it.
     */
    static final File LOGCAT = new File("target", "example-logcat.txt");

    BackendServer backend;
    SyncRelayServer relay;
    StandInTv tvs;
    StandInChromecast chromecast;
    /** The Sony Android TV's Cast side, on the TV's own address (its web API side is in tvs). */
    StandInChromecast sonyCast;
    /**
     * Every activity controller built here, so stopStandIns can destroy them all; index 0 is the
     * host screen, and later entries are the SDK's own activity opened by showCards.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    static void say(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * The session part is left out while the SDK has no session manager.
     */
    static String sdkState() {
        BelsarioContext sdk = BelsarioContext.getInstance();
        BelsarioSessionManager sessions = sdk.getSessionManager();
        return "SDK " + sdk.state + (sessions == null ? "" : ", session " + sessionState(sessions.getSessionState()));
    }

    /**
     * Any value outside the four known states prints as its plain number.
     */
    static String sessionState(int state) {
        switch (state) {
            case BelsarioSessionManager.NO_DEVICES_AVAILABLE: return "NO_DEVICES_AVAILABLE";
            case BelsarioSessionManager.NOT_CONNECTED: return "NOT_CONNECTED";
            case BelsarioSessionManager.CONNECTING: return "CONNECTING";
            case BelsarioSessionManager.CONNECTED: return "CONNECTED";
            default: return String.valueOf(state);
        }
    }

    /**
     * Depth-first search in child order that returns the first match, or null. Because "Cast to
     * TV" is added before the per-TV buttons, a bare "Cast to" prefix would return it, so callers
     * pass the full name.
     */
    static Button button(ViewGroup group, String prefix) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().startsWith(prefix)) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = button((ViewGroup) child, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts every stand-in on loopback and points the SDK's settings at them. */
    @Before
    public void startStandIns() throws Exception {
        LOGCAT.getParentFile().mkdirs();
        // One log per command: the first test (in whichever sandbox) starts it afresh
        boolean first = System.getProperty("example.logcat") == null;
        System.setProperty("example.logcat", LOGCAT.getPath());
        // Opened in append mode for every test after the first, and with autoflush on, so the file
        // holds each line as soon as it is logged.
        ShadowLog.stream = new PrintStream(new FileOutputStream(LOGCAT, !first), true);
        // Port 0 lets the backend take any free port; its base URL is read back below.
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        relay = new SyncRelayServer(0).startAndWait();
        // Starts after the relay because the TVs need its URL, and after the backend because its
        // rsvpRemoteDeviceId answers the TVs' RSVP lookups.
        tvs = startTvs(relay.getUrl()).setRsvpSource(backend::rsvpRemoteDeviceId);
        chromecast = new StandInChromecast("Patio Chromecast", "Chromecast", Collections.singletonMap(CAST_APP_ID, "Belsario Cast"));
        chromecast.start();
        // Each Cast receiver runs a TV app that joins the same relay, so the phone's sync channel
        // reaches it as it would a TV.
        new StandInTvApp().runOn(chromecast, relay.getUrl());
        sonyCast = new StandInChromecast("Den Sony", "BRAVIA Stand-in", Collections.singletonMap(CAST_APP_ID, "Belsario Cast"), java.net.InetAddress.getByName("127.0.0.5"));
        sonyCast.start();
        new StandInTvApp().runOn(sonyCast, relay.getUrl());

        // Staging is the URL mode that gets redirected here; the app starts the SDK with
        // enableProduction(false).
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
        // Probed and released, so this port is free when the SDK's SSDP socket binds it.
        int ssdpLocalPort = Host.freeUdpPort();
        // Cross-wired: the SDK sends searches to the TVs' SSDP port and listens on ssdpLocalPort,
        // while the next line makes the TVs send their NOTIFY announcements to that same port.
        SsdpSocket.setMulticastGroup("127.0.0.1", tvs.ssdpPort(), ssdpLocalPort);
        tvs.setSsdpGroup("127.0.0.1", ssdpLocalPort);
        // Local port 0 lets the MSF client bind any free port; only the TVs' side is fixed.
        MsfDiscoveryClient.setMulticastGroup("127.0.0.1", tvs.msfPort(), 0);
        SsdpRequestSender.sonyScalarPort = tvs.sonyPort();
        // Wake-on-LAN packets go to the TVs' counter instead of a broadcast, so wolPackets() can
        // report them.
        WakeOnLanSender.setTarget("127.0.0.1", tvs.wolPort());
        say("stand-ins on loopback: backend " + backend.getBaseUrl() + ", sync relay " + relay.getUrl()
                + ", TVs (SSDP :" + tvs.ssdpPort() + ", NOTIFY to :" + ssdpLocalPort + ", MSF :" + tvs.msfPort() + ", Sony :" + tvs.sonyPort()
                + ", Wake-on-LAN :" + tvs.wolPort() + "), Chromecast " + "127.0.0.1:" + chromecast.castDevice().getServicePort());
    }

    /**
     * The TVs serve some protocols on their fixed ports (LG SSAP on 3000/3001): while another run
     * on this machine holds them, waits (at most a minute) for it to end.
     */
    static StandInTv startTvs(String relayUrl) throws Exception {
        // At most one minute of retries, measured from the first attempt.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // A fresh instance on every attempt, because a failed one is closed in the catch.
            StandInTv tvs = new StandInTv().ports(0, 0).setRelayUrl(relayUrl);
            try {
                return tvs.start(0, 0);
            } catch (java.io.IOException e) {
                tvs.close();
                // String.valueOf covers an exception with no message. Only a port clash inside the
                // deadline is retried; any other IOException is rethrown at once.
                if (System.currentTimeMillis() > end || !String.valueOf(e.getMessage()).contains("already in use")) {
                    throw e;
                }
                say("a TV's port is taken by another run on this machine; waiting");
                Thread.sleep(2000);
            }
        }
    }

    @After
    public void stopStandIns() throws Exception {
        // The finally block stops every server even when closing a screen or the SDK throws.
        try {
            for (ActivityController<?> screen : screens) {
                // Runs the lifecycle in order (pause, stop, destroy), so the host's onStop
                // unregisters its SDK listeners before the servers go away.
                screen.pause().stop().destroy();
            }
            Host.idle();
            BelsarioContext sdk = BelsarioContext.getInstance();
            // Stopped only when the SDK has created one.
            if (sdk.testModeController != null) {
                sdk.testModeController.stop();
            }
            // Tells discovery that Wi-Fi is gone before the TV servers close underneath it.
            DiscoveryManager.getInstance().onWifiDisconnected();
        } finally {
            if (tvs != null) {
                tvs.close();
            }
            chromecast.close();
            sonyCast.close();
            relay.stop(100);
            backend.stop();
            say("stand-ins stopped; the SDK's log is in " + LOGCAT);
            ShadowLog.stream = null;
        }
    }

    /** Starts the (lazily created) host app on Wi-Fi and waits for the config fetch. */
    ExampleApplication startApp() throws Exception {
        // With appRunning false this only sets what the system reports, so the lazily created app
        // sees Wi-Fi when it starts the SDK.
        Host.wifi(true, false);
        Host.noIrEmitter();
        // The first getApplication call creates the lazily loaded app, which runs its onCreate and
        // starts the SDK.
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        // Added once the app exists, because the routes are registered against its context.
        chromecast.addRoute(app, CastMediaControlIntent.categoryForCast(CAST_APP_ID));
        sonyCast.addRoute(app, CastMediaControlIntent.categoryForCast(CAST_APP_ID));
        // The result is not checked here; the line printed next shows the state either way.
        Host.waitFor(() -> BelsarioContext.getInstance().isActive(), 10000);
        say("after init: " + sdkState());
        return app;
    }

    /**
     * Waits for at least count TVs and until the list has not grown for 4 s (however many TVs the
     * stand-ins play), standing in for the network where Robolectric has none (mDNS).
     */
    List<HomeDevice> waitForDevices(int count) throws Exception {
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        int seen = 0;
        // The loop stops once count devices are seen and the list has not changed for 4 s, and
        // after 20 s in any case. For example, with count 7 and the seventh TV appearing at 5 s,
        // the loop stops at 9 s unless another TV appears first.
        for (long still = System.currentTimeMillis() + 4000; (seen < count || System.currentTimeMillis() < still)
                && System.currentTimeMillis() < end; ) {
            if (BelsarioContext.getInstance().getHomeDiscovery().getDevices().size() != seen) {
                seen = BelsarioContext.getInstance().getHomeDiscovery().getDevices().size();
                // Any change in size, up or down, restarts the 4 s quiet period.
                still = System.currentTimeMillis() + 4000;
            }
            try {
                // Announced again every round, so a scanner that registers late still hears the
                // TVs.
                tvs.announceMdns(nsd);
            } catch (RuntimeException notYetListening) {
                // the mDNS scanner has not registered its listener yet
            }
            // With a condition that is never true, this just runs the main looper for 300 ms.
            Host.waitFor(() -> false, 300);
        }
        List<HomeDevice> devices = BelsarioContext.getInstance().getHomeDiscovery().getDevices();
        say("devices found: " + devices.size());
        for (HomeDevice device : devices) {
            say("  " + device.getFriendlyName() + " - " + device.getManufacturer() + " " + device.getModelName()
                    + " (" + device.getDeviceType() + ", " + device.getDeviceId() + ")");
        }
        return devices;
    }

    /** Taps a control of the example's screen and tells what the SDK did. */
    void tap(ExampleActivity activity, Button control) throws InterruptedException {
        say("tap \"" + control.getText() + "\"");
        // Remembers how many lines were heard before the tap, so only the lines this tap caused
        // are printed.
        int heard = activity.heard.size();
        try {
            // A throwing click is reported instead of ending the run, and the report below still
            // follows.
            control.performClick();
        } catch (RuntimeException e) {
            say("  the SDK threw " + e);
        }
        // A fixed 1.5 s of main-thread work, so the SDK can show its card or start its activity
        // before showCards looks.
        Host.waitFor(() -> false, 1500);
        showCards(activity);
        say("  entry point " + UiConfigManager.getWorkflowManager().getEntryPointStatus() + ", " + sdkState());
        for (String line : activity.heard.subList(heard, activity.heard.size())) {
            say("  host heard: " + line);
        }
        if (activity.status.getText().length() > 0) {
            say("  host shows: " + activity.status.getText());
        }
    }

    void tap(ExampleActivity activity, String prefix) throws InterruptedException {
        // Searching from the decor view covers the whole window, including the cast bar fragment.
        Button control = button((ViewGroup) activity.getWindow().getDecorView(), prefix);
        if (control == null) {
            say("no control \"" + prefix + "...\" on the screen");
            return;
        }
        tap(activity, control);
    }

    /**
     * Does what Android does with the SDK's own activity: ends it when it finished, opens it when
     * the SDK started it; names the card on top.
     */
    void showCards(ExampleActivity activity) {
        // Iterates over a copy, because finished entries are removed from screens inside the loop.
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get() instanceof RemoteActivity && screen.get().isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
                Host.idle();
            }
        }
        Intent started;
        // Drains every queued start; only the SDK's RemoteActivity is actually built, and all
        // others are just reported.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            say("  the SDK started " + started.getComponent().getShortClassName());
            if (RemoteActivity.class.getName().equals(started.getComponent().getClassName())) {
                // setup runs create, start and resume, so the activity's cards become visible as
                // they would on a phone.
                screens.add(Robolectric.buildActivity(RemoteActivity.class, started).setup());
                Host.idle();
            }
        }
        Fragment card = UiConfigManager.getUiStackManager().getTopCard();
        if (card != null) {
            say("  card shown: " + card.getClass().getSimpleName());
        }
    }

    /** Taps the shown view whose text is the given one (or its nearest clickable parent). */
    static boolean tapText(View view, String text) {
        // Hidden views, and everything under them, are skipped.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Walks up from the matching text to the first clickable ancestor and clicks it; it
            // returns false when no ancestor is clickable.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown texts of a view tree, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // Empty texts are left out, and each view's own text comes before its children's, so
            // the order follows the tree.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns false when the id is missing under root, when the view is not visible, or when
     * performClick reports that no listener ran.
     */
    static boolean tapId(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE && view.performClick();
    }

    /**
     * The user answers the SDK's cards until the SDK connects or asks nothing new: reads the
     * first-time help through, picks the TV in a device list, types the PIN the TV shows.
     */
    void answerCards(ExampleActivity activity, String tvName) throws InterruptedException {
        Fragment last = null;
        ExampleApplication app = (ExampleApplication) activity.getApplication();
        // At most 12 answers; it stops early as soon as a session is connected.
        for (int step = 0; step < 12 && !BelsarioContext.getInstance().getSessionManager().isConnected(); step++) {
            // The sign-in request is handled before the cards, because the SDK waits for
            // onUserAuthCompleted before it goes on.
            if (app.signInAsked) {
                say("  the SDK asks the host to sign in (not signed in: " + app.user + ")");
                tap(activity, "Sign in");
                say("  host signed in as " + app.user);
            }
            showCards(activity);
            Fragment card = UiConfigManager.getUiStackManager().getTopCard();
            // A card can be on the stack before its view exists; this waits up to 2 s for the view
            // to be created.
            if (card != null && card.getView() == null) {
                Host.waitFor(() -> card.getView() != null, 2000);
            }
            // No card, the same card as the previous step, or a card without a view: waits up to 3
            // s for a connection, a sign-in request or a different top card. If the same card is
            // still on top after that, it gives up.
            if (card == null || card == last || card.getView() == null) {
                Host.waitFor(() -> BelsarioContext.getInstance().getSessionManager().isConnected() || app.signInAsked
                        || UiConfigManager.getUiStackManager().getTopCard() != card, 3000);
                if (app.signInAsked) {
                    continue;
                }
                if (UiConfigManager.getUiStackManager().getTopCard() == card) {
                    return;
                }
                continue;
            }
            last = card;
            View view = card.getView();
            // The non-short-circuit | tries both welcome buttons, even when the first one has
            // already tapped.
            if (tapId(view, R.id.vzb_welcomePage1_nextButton) | tapId(view, R.id.vzb_welcomePage2_finishButton)) {
                say("  user reads the first-time help through");
            } else if (view.findViewById(R.id.pinNumOne) != null) {
                typePin(view, tvName);
            } else if (tapId(view, R.id.vzb_appInstallPrompt_installButton)) {
                say("  user taps Install");
            } else if (tapId(view, R.id.vzb_manualAppInstall_button)) {
                say("  user reads how to install the app on the TV and taps the card's button");
            } else if (tvName.equals(selected())) {
                say("  user waits (" + tvName + " is being connected)");
            } else if (tapText(view, tvName)) {
                say("  user picks \"" + tvName + "\"");
            } else {
                say("  user waits");
            }
            // A fixed second between answers, so the SDK can react before the next card is read.
            Host.waitFor(() -> false, 1000);
        }
    }

    /**
     * Indexed by digit value: '7' - '0' gives 7, which is R.id.pinNumSeven.
     */
    static final int[] DIGITS = {R.id.pinNumZero, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
            R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight, R.id.pinNumNine};
    /** Whether the user has mistyped a PIN once (the first pairing card gets a wrong PIN first). */
    boolean mistyped;

    /** On the pairing card's keypad, the user types the PIN the TV shows (once, first, a wrong one). */
    void typePin(View card, String tvName) throws InterruptedException {
        // Prints its message and types nothing when the device is unknown, when it has no matching
        // TV server, or when the TV shows no PIN within 5 s.
        Device device = device(tvName);
        StandInTv.Tv tv = device == null ? null : standIn(device);
        if (tv == null || !Host.waitFor(() -> tv.shownPin() != null, 5000)) {
            say("  the pairing card asks for a PIN the TV does not show");
            return;
        }
        TextView instructions = card.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
        say("  pairing card: \"" + instructions.getText() + "\"; the TV shows " + tv.shownPin());
        if (!mistyped) {
            mistyped = true;
            // For example, "1234" becomes "2234" (every '1' turns into '2'), and "5678" becomes
            // "1678", so the wrong PIN always differs from the shown one.
            String wrong = tv.shownPin().startsWith("1") ? tv.shownPin().replace('1', '2') : "1" + tv.shownPin().substring(1);
            say("  user mistypes " + wrong);
            // Kept so the next report can tell whether the TV replaced its PIN after the wrong
            // one.
            String shown = tv.shownPin();
            for (char c : wrong.toCharArray()) {
                tapId(card, DIGITS[c - '0']);
            }
            // Waits up to 5 s for the card to leave its "Checking" and "Enter" texts while the TV
            // still shows a PIN.
            Host.waitFor(() -> !instructions.getText().toString().startsWith("Checking") && !instructions.getText().toString().startsWith("Enter")
                    && tv.shownPin() != null, 5000);
            say("  pairing card: \"" + instructions.getText() + "\"" + (shown.equals(tv.shownPin()) ? "" : "; the TV shows a new PIN, " + tv.shownPin()));
        }
        say("  user types " + tv.shownPin());
        // Reads the PIN again, so after a mistake it types the new one the TV now shows.
        for (char c : tv.shownPin().toCharArray()) {
            tapId(card, DIGITS[c - '0']);
        }
    }

    /** The TV the SDK is connecting or about to connect, by name (null: none). */
    static String selected() {
        // The device being connected wins; only when there is none does it fall back to the
        // pending device.
        Device device = ServiceLocator.getInstance().getCurrentDevice();
        device = device != null ? device : ServiceLocator.getInstance().getPendingDevice();
        return device == null ? null : device.friendlyName;
    }

    /** The SDK's device with this name. */
    static Device device(String name) {
        // The first device with that name in the SDK's sorted order, or null.
        for (Device device : DeviceManager2.getInstance().getSortedDevices()) {
            if (name.equals(device.friendlyName)) {
                return device;
            }
        }
        return null;
    }

    /** The stand-in TV at the device's address (the Chromecasts are not among them). */
    StandInTv.Tv standIn(Device device) {
        for (StandInTv.Tv tv : tvs.tvs()) {
            // (an mDNS TV's address carries its service type: 127.0.0.8-VIZIO_SMARTCAST)
            if (tv.address.equals(device.ipAddress) || device.ipAddress.startsWith(tv.address + "-")) {
                return tv;
            }
        }
        return null;
    }

    /** What the stand-in at the device's address runs: its apps, or the Chromecast's receiver app. */
    String running(Device device) {
        List<String> apps = new ArrayList<>();
        for (StandInChromecast cast : new StandInChromecast[]{chromecast, sonyCast}) {
            // A receiver is listed only when its address equals the device's address and it has an
            // app running.
            if (cast.castDevice().getInetAddress().getHostAddress().equals(device.ipAddress) && cast.getRunningAppId() != null) {
                apps.add("Cast app " + cast.getRunningAppId());
            }
        }
        StandInTv.Tv tv = standIn(device);
        // A device with no matching TV server contributes no apps.
        for (StandInTv.App app : tv == null ? Collections.<StandInTv.App>emptyList() : tv.apps.values()) {
            if (app.isRunning()) {
                // A non-null receiver marks an app that is reached through the phone's sync
                // channel.
                apps.add(app.name + " (" + app.id + (app.receiver() != null ? ", on the phone's sync channel)" : ")"));
            }
        }
        return apps.isEmpty() ? "no app running" : String.join(", ", apps);
    }

    /** The platform's controller under the decorators ControllerFactory stacks on it. */
    static String controller(Device device) {
        BaseDeviceController controller = device.controller;
        // Unwraps one decorator at a time until the controller is not a DeviceClientExtension; the
        // result names the innermost class, or "no controller" when there is none.
        while (controller instanceof DeviceClientExtension) {
            controller = ((DeviceClientExtension) controller).deviceController;
        }
        return controller == null ? "no controller" : controller.getClass().getSimpleName();
    }

    static boolean connectedTo(String name) {
        Device current = ServiceLocator.getInstance().getCurrentDevice();
        // True only in the SCREEN_CONNECTED state and with that exact friendly name; a pending or
        // differently named device gives false.
        return ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED
                && current != null && name.equals(current.friendlyName);
    }

    /** The user casts to the TV with its button and answers the cards; true once connected. */
    boolean castTo(ExampleActivity activity, String name) throws InterruptedException {
        // Clears any leftover card first, so the tap starts a new flow instead of answering the
        // old one.
        dismissCards();
        tap(activity, "Cast to " + name);
        answerCards(activity, name);
        // Up to 30 s after the cards, for connections that are still finishing.
        boolean connected = Host.waitFor(() -> connectedTo(name), 30000);
        Device device = device(name);
        say("  " + (connected ? "connected to " + name : "not connected (" + ServiceLocator.getInstance().getState() + ")")
                + (device != null ? " through " + controller(device) + "; the TV runs: " + running(device) : ""));
        return connected;
    }

    /**
     * The user taps the cast icon to disconnect; the SDK starts no flow while a TV is connected
     * (CastFlowsImpl.selectDevice), so the start disconnects as the device card's button does.
     */
    void disconnect(ExampleActivity activity, String name) throws InterruptedException {
        // Looked up before disconnecting, because the SDK may drop the device afterwards, and
        // running() still needs it.
        Device device = device(name);
        dismissCards();
        tap(activity, "Cast to TV");
        Fragment card = UiConfigManager.getUiStackManager().getTopCard();
        // Looks for the Disconnect button on the top card; with no card, or no view yet, it takes
        // the fallback path.
        Button disconnect = card == null || card.getView() == null ? null : button((ViewGroup) card.getView(), "Disconnect");
        if (disconnect != null) {
            say("  user taps Disconnect");
            disconnect.performClick();
        } else {
            say("  no Disconnect on the screen; disconnecting as the device card's button does");
            ServiceLocator.getInstance().disconnect();
        }
        // Waits up to 5 s for the TV to report no running app; an unknown device ends the wait at
        // once.
        Host.waitFor(() -> device == null || running(device).equals("no app running"), 5000);
        say("  after disconnect: " + sdkState() + "; the TV runs: " + (device == null ? "?" : running(device)));
        dismissCards();
    }

    /** A remote key through the SDK's keypad relay (the install card's keypad); what the TV got. */
    void sendKey(String name) throws InterruptedException {
        Device device = device(name);
        StandInTv.Tv tv = device == null ? null : standIn(device);
        // Filled by the callback with either the sent flag or the error text; the first element is
        // what gets reported.
        List<Object> result = new ArrayList<>();
        ScreenHandlerFactory.createHandler(device).sendCommand(CommandRequest.KEY_CODE_UP, new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean sent) { result.add(sent); }
            public void onFailure(BelsarioError error) { result.add(error.getError()); }
        });
        // Waits up to 3 s for an answer and, when the TV is known, for at least one key to arrive
        // there.
        Host.waitFor(() -> !result.isEmpty() && (tv == null || !tv.keys().isEmpty()), 3000);
        say("  remote key Up: " + (result.isEmpty() ? "no answer" : Boolean.TRUE.equals(result.get(0)) ? "sent" : "not offered for this TV (" + result.get(0) + ")")
                + (tv != null ? "; keys the TV got: " + tv.keys() : ""));
    }

    /** Dismisses the SDK's cards (as the back key does). */
    void dismissCards() {
        // At most five back presses, so a card that stays on top cannot keep this looping.
        for (int i = 0; i < 5 && UiConfigManager.getUiStackManager().getTopCard() != null; i++) {
            UiConfigManager.getUiStackManager().onBackPressed2();
            Host.idle();
        }
    }

    /**
     * Runs before b_testMode because the class fixes the method order by name.
     */
    @Test
    @Config(application = ExampleApplication.class)
    public void a_exampleHostApp() throws Exception {
        say("phone on Wi-Fi; starting the example app (" + ExampleApplication.APP_ID + ")");
        ExampleApplication app = startApp();
        // Taken right after start-up, so the final assertion is about init and not about the later
        // Wi-Fi loss.
        boolean active = BelsarioContext.getInstance().isActive();

        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Put first, so the host screen is destroyed before any SDK activity in stopStandIns.
        screens.add(0, screen);
        ExampleActivity activity = screen.get();
        List<HomeDevice> devices = waitForDevices(7);

        // The "example.tv" system property chooses the TV; without it the first found TV is used,
        // or an empty name when none was found.
        String tvName = System.getProperty("example.tv", devices.isEmpty() ? "" : devices.get(0).getFriendlyName());
        tap(activity, "Cast to TV");
        answerCards(activity, tvName);
        // Up to 10 s after the cards for the session to report connected; connected stays null if
        // it does not.
        Host.waitFor(() -> BelsarioContext.getInstance().getSessionManager().isConnected(), 10000);
        BelsarioSession connected = BelsarioContext.getInstance().getSessionManager().getCurrentSession();
        say("after choosing a TV: " + sdkState()
                + (connected != null ? ", connected to " + connected.getBelsarioScreen().getScreenInfo().getFriendlyName() : ""));
        for (String line : activity.heard) {
            say("  host heard: " + line);
        }
        dismissCards();

        // The first catalogue video goes through smart play, which either casts to the connected
        // TV or hands it to the host's own player.
        tap(activity, "Play " + SampleVideos.VIDEOS.get(0).title);
        BelsarioSession session = BelsarioContext.getInstance().getSessionManager().getCurrentSession();
        if (session != null) {
            Host.waitFor(() -> session.getVideoClient().getVideoStatus() != null, 8000);
            say("  playback: " + session.getVideoClient().getVideoStatus());
            // Pauses on the TV and prints the status again 1.5 s later, so the report shows the
            // paused state.
            session.getVideoClient().pause();
            Host.waitFor(() -> false, 1500);
            say("  after pause: " + session.getVideoClient().getVideoStatus());
        }
        if (app.videos.playedOnPhone != null) {
            say("  played on the phone: " + app.videos.playedOnPhone);
        }
        dismissCards();
        tap(activity, "Help me cast");
        dismissCards();
        if (connected != null) {
            disconnect(activity, connected.getBelsarioScreen().getScreenInfo().getFriendlyName());
        }

        say("each TV in turn: its button, the cards, a remote key, disconnect");
        for (HomeDevice device : devices) {
            say(device.getFriendlyName() + " (" + device.getDeviceType() + "):");
            // The key and the disconnect are tried only on TVs that actually connected.
            if (castTo(activity, device.getFriendlyName())) {
                sendKey(device.getFriendlyName());
                disconnect(activity, device.getFriendlyName());
            }
        }
        wake(activity, tvs.tv("sony2014"));

        StandInTv.Tv roku = tvs.tv("roku");
        // The friendly name comes from the TV's own description, so the install and sign-in steps
        // use the same name the SDK lists.
        String rokuName = roku.description().optString("friendlyName");
        installCards(activity, roku, rokuName);
        // (the smart install check looks at the first six TVs of the list only)
        smartInstallList(activity, tvs.tv("samsung"));
        signIn(activity, rokuName);

        // With the app running, the registered network callbacks hear that Wi-Fi was lost and then
        // returned.
        Host.wifi(false, true);
        say("Wi-Fi lost: " + sdkState());
        Host.wifi(true, true);
        Host.waitFor(() -> BelsarioContext.getInstance().isActive(), 10000);
        say("Wi-Fi back: " + sdkState());
        // Waits up to 15 s for the SDK to reconnect on its own to the TV that was connected last.
        Host.waitFor(() -> connectedTo(rokuName), 15000);
        Device back = ServiceLocator.getInstance().getCurrentDevice();
        say("  reconnected to the last used TV: " + (back == null ? "none" : back.friendlyName + " (" + ServiceLocator.getInstance().getState() + ")")
                + "; " + sdkState());
        // Gives the diagnostics report up to 2 s to reach the backend before the summary is
        // printed.
        Host.waitFor(() -> !backend.getEvents("SDK_INIT_DIAGNOSTICS").isEmpty(), 2000);

        say("backend saw: " + backend.getRequests().size() + " requests");
        Map<String, Integer> paths = new LinkedHashMap<>();
        for (BackendServer.Request request : backend.getRequests()) {
            // Counts requests per method and path; a pair seen twice prints once with " x2".
            paths.merge(request.method + " " + request.path, 1, Integer::sum);
        }
        paths.forEach((path, n) -> say("  " + path + (n > 1 ? " x" + n : "")));
        Map<String, BackendServer.Event> events = new LinkedHashMap<>();
        for (BackendServer.Event event : backend.getEvents()) {
            // putIfAbsent keeps the first event of each name, whose custom attributes are printed
            // as the sample.
            events.putIfAbsent(event.name, event);
        }
        say("metrics events: " + backend.getEvents().size() + " (" + events.size() + " kinds)");
        events.forEach((name, event) -> say("  " + name + " x" + backend.getEvents(name).size()
                + " custom " + event.customAttributes));
        say("diagnostics reports: " + backend.getEvents("SDK_INIT_DIAGNOSTICS").size());
        say("TVs were asked: " + tvs.requests().size() + " requests; Wake-on-LAN packets: " + tvs.wolPackets().size()
                + " " + new java.util.LinkedHashSet<>(tvs.wolPackets()));
        // The assertions come last, so the whole report is printed even when the test fails.
        assertTrue("the SDK did not become ACTIVE", active);
        assertTrue("no TV found", !devices.isEmpty());
    }

    /** A paired TV that can be woken over the network is off: picking it in the list wakes it (Wake-on-LAN). */
    void wake(ExampleActivity activity, StandInTv.Tv tv) throws Exception {
        // Returns early when the TV was not found or its name is not in the SDK's list.
        String name = tv == null ? null : tv.description().optString("friendlyName");
        Device device = name == null ? null : device(name);
        if (device == null) {
            say("wake: no Sony TV of the Scalar/IRCC kind listed");
            return;
        }
        // Switched off on the server side only; the SDK has to notice it by itself.
        tvs.setOn(tv.id, false);
        // (the SDK may drop the device and find it again, off: look it up afresh)
        boolean seenOff = Host.waitFor(() -> {
            // Scans every current device by name, because the Device looked up earlier may already
            // have been replaced.
            for (Device d : DeviceManager2.getInstance().devicesByMapId.values()) {
                if (name.equals(d.friendlyName) && !d.isPoweredOn()) {
                    return true;
                }
            }
            return false;
        }, 120000);
        say("wake: " + name + " (" + device.deviceType + ") is switched off; the SDK sees it " + (seenOff ? "off" : "still on"));
        // A count taken before the tap, so only the packets this pick causes are reported.
        int packets = tvs.wolPackets().size();
        // The user picks the TV, off, in the SDK's device list (the cast icon's flow): the pick powers it on
        dismissCards();
        tap(activity, "Cast to TV");
        answerCards(activity, name);
        // (the SDK gives the TV 45 s to be seen on; the woken TV announces itself with an SSDP NOTIFY,
        // which the SDK's multicast receiver hears while its search loop may still sleep out its passive minute)
        Host.waitFor(() -> connectedTo(name), 50000);
        // Only the packets sent since the tap.
        List<String> got = tvs.wolPackets().subList(packets, tvs.wolPackets().size());
        // The TreeSet prints each distinct packet once, in sorted order.
        say("  Wake-on-LAN: the TV got " + got.size() + " magic packets " + new java.util.TreeSet<>(got)
                + "; the TV is " + (tv.isOn() ? "on" : "off") + (connectedTo(name) ? ", connected" : ", not connected"));
        if (connectedTo(name)) {
            disconnect(activity, name);
        }
    }

    /**
     * Marks every app on the TV as installed or not installed.
     */
    static void setAppsInstalled(StandInTv.Tv tv, boolean installed) {
        for (StandInTv.App app : tv.apps.values()) {
            tv.setInstalled(app.id, installed);
        }
    }

    /** The TV lacks the TV app: the install card (store, confirm, poll, launch); the manual install card. */
    void installCards(ExampleActivity activity, StandInTv.Tv tv, String name) throws InterruptedException {
        say("install: " + name + " lacks the TV app");
        // With no app installed, casting to this TV goes through the install cards before it
        // connects.
        setAppsInstalled(tv, false);
        if (castTo(activity, name)) {
            List<String> steps = new ArrayList<>();
            // Collects the backend's APP_INSTALL events in arrival order, as the steps the install
            // took.
            for (BackendServer.Event event : backend.getEvents()) {
                if (event.name.startsWith("APP_INSTALL")) {
                    steps.add(event.name);
                }
            }
            say("  install steps: " + steps);
            disconnect(activity, name);
        }
        // A TV whose store the phone can't open (the Xbox: its type's supportsAppStop is false) and
        // no guided install configured: the manual install card
        StandInTv.Tv xbox = tvs.tv("xbox");
        String xboxName = xbox == null ? null : xbox.description().optString("friendlyName");
        // Skipped when no such TV is listed by the SDK.
        if (xboxName == null || device(xboxName) == null) {
            say("manual install: no Xbox listed");
            return;
        }
        say("manual install: " + xboxName + " lacks the TV app");
        setAppsInstalled(xbox, false);
        castTo(activity, xboxName);
        // Restored afterwards, so later steps find that TV's apps installed again.
        setAppsInstalled(xbox, true);
        dismissCards();
    }

    /** Smart Help lists the TVs lacking the app (the host's Chromecast-style flow with the player card). */
    void smartInstallList(ExampleActivity activity, StandInTv.Tv tv) throws InterruptedException {
        setAppsInstalled(tv, false);
        say("smart install: the host uses the Chromecast-style flow with the player card (setUiConfig); "
                + tv.description().optString("friendlyName", tv.id) + " lacks the TV app");
        // The workflow type and player card are switched for this step only; the defaults are put
        // back at the end.
        BelsarioContext.getInstance().setUiConfig(new LayoutsConfig().setWorkflowType(LayoutsConfig.WorkflowType.CHROMECAST).setUsesPlayerCard(true));
        ((ExampleApplication) activity.getApplication()).setCardTexts();
        dismissCards();
        tap(activity, "Help me cast");
        List<Device> offered = new ArrayList<>();
        Host.waitFor(() -> {
            showCards(activity);
            // Walks the state chain from the entry point through each child, looking for the
            // app-install node with a non-empty device list; once it finds one, the wait ends.
            for (com.yourcompany.internal.StateNode n = UiConfigManager.getWorkflowManager().getEntryPointManager(); n != null; n = n.child) {
                if (n instanceof AppInstallDeviceManager && !((AppInstallDeviceManager) n).getAppInstallableDevices().isEmpty()) {
                    offered.addAll(((AppInstallDeviceManager) n).getAppInstallableDevices());
                    return true;
                }
            }
            return false;
        }, 15000);
        showCards(activity);
        List<String> names = new ArrayList<>();
        for (Device device : offered) {
            names.add(device.friendlyName);
        }
        say("  the smart install list offers: " + names);
        Fragment card = UiConfigManager.getUiStackManager().getTopCard();
        if (card != null && card.getView() != null) {
            say("  its texts: " + texts(card.getView()));
        }
        // Ends Smart Help on the host activity before the cards are dismissed and the default
        // layout comes back.
        BelsarioContext.getInstance().stopSmartHelpOnActivity(activity);
        dismissCards();
        BelsarioContext.getInstance().setUiConfig(new LayoutsConfig());
        // Reinstalls the apps so the TV is back to its earlier state.
        setAppsInstalled(tv, true);
    }

    /** A video for signed-in viewers: the SDK asks the host to sign in, then resumes the flow. */
    void signIn(ExampleActivity activity, String name) throws InterruptedException {
        ExampleApplication app = (ExampleApplication) activity.getApplication();
        // The live video, whose metadata asks for an authenticated viewer.
        SampleVideos.Video video = SampleVideos.VIDEOS.get(2);
        say("sign-in: " + video.title + " is for signed-in viewers; signed in: " + app.user);
        // The SDK offers the TV on every third play (smartPlayCardFrequency); the others play here
        for (int i = 0; i < 3 && UiConfigManager.getUiStackManager().getTopCard() == null; i++) {
            dismissCards();
            tap(activity, "Play " + video.title);
        }
        // answerCards handles the sign-in request and then picks the named TV.
        answerCards(activity, name);
        Host.waitFor(() -> connectedTo(name), 20000);
        BelsarioSession session = BelsarioContext.getInstance().getSessionManager().getCurrentSession();
        if (session != null) {
            // Waits up to 8 s for a first video status, so the report can show playback.
            Host.waitFor(() -> session.getVideoClient().getVideoStatus() != null, 8000);
        }
        say("  " + sdkState() + (connectedTo(name) ? ", connected to " + name + ", the TV runs: " + running(device(name)) : "")
                + (session != null ? ", playback: " + session.getVideoClient().getVideoStatus() : ""));
    }

    /**
     * Runs in a fresh host process (its own Robolectric sandbox: the extra instrumented package
     * only sets its configuration apart), as a tester's build would.
     */
    @Test
    @Config(application = TestModeApplication.class, instrumentedPackages = "tv.belsario.example.run.testmode")
    public void b_testMode() throws Exception {
        // Runs after a_exampleHostApp, in its own sandbox, with the test-mode application as the
        // host.
        say("test mode: the same host with app id " + TestModeApplication.TEST_APP_ID);
        startApp();
        say("in test mode: " + ConfigManager.getInstance().isInTestMode());
        waitForDevices(8);

        // The tester's receiver joins the phone's sender-test channel on the relay
        String channel = null;
        // Polls up to 100 times at 50 ms (about 5 s); when several channels have members, the last
        // one found is used.
        for (int i = 0; i < 100 && channel == null; i++) {
            Host.waitFor(() -> false, 50);
            for (String name : relay.members.keySet()) {
                if (relay.memberCount(name) > 0) {
                    channel = name;
                }
            }
        }
        if (channel == null) {
            say("the sender test client joined no channel");
            return;
        }
        say("sender test client on channel \"" + channel + "\"");
        final String joined = channel;
        // A hello request goes first, then the get-video-info request for the second catalogue
        // video's GUID.
        relay.publish(channel, new HelloMessage(SyncMessage.TYPE_REQUEST).toJSON().toString());
        SenderTestGetVideoInfoMessage ask = new SenderTestGetVideoInfoMessage();
        ask.setParam(SampleVideos.VIDEOS.get(1).guid);
        relay.publish(channel, ask.toJSON().toString());
        // Waits up to 5 s until the channel has carried at least four messages, then prints
        // everything published on it.
        Host.waitFor(() -> relay.published(joined).size() >= 4, 5000);
        for (String text : relay.published(channel)) {
            say("  " + text);
        }
    }
}
