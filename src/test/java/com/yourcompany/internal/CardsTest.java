/*
 * Checks the SDK's cards inside a Robolectric-started example app. Setup resets static singletons,
 * points staging at a local backend, waits for the context to become active, applies the default
 * layout and opens a RemoteActivity to host the cards. Each test asks the card stack for a card,
 * passing a state whose callback is overridden to append to heard. The shown helper idles the main
 * thread and returns the card's view, and the texts, findList and clickText helpers walk the view
 * tree to read labels or tap controls. The assertions compare heard with what the tapped control
 * should have handed to the state.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.uiConfig.cardConfig.smartHelp.CastIntroductionCardConfiguration;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.run.Host;
import tv.belsario.stubs.BackendServer;

/**
 * The SDK's cards as the flow states ask the card stack for them, hosted by RemoteActivity in the
 * started example app: each opens with its texts from the settings layers, and its main control
 * reaches the state that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CardsTest {

    private BackendServer backend;
    private UiStackManager stack;
    private CastUiController root;
    /**
     * Every overridden state callback in a test appends here, and the assertions compare its whole
     * content, so it starts empty for each test instance.
     */
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void startAppAndRemoteActivity() throws Exception {
        // Clearing these singletons makes each test build its context, settings and session
        // manager afresh rather than reuse ones left in the process by an earlier test.
        BelsarioContext.instance = null;
        SettingsFacade.instance = null;
        VideoSessionManager.INSTANCE = null;
        backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        Host.wifi(true, false);
        RuntimeEnvironment.getApplication();
        // Polls for up to ten seconds until the context is active, since the layout and the stack
        // below are read from it.
        assertTrue(Host.waitFor(() -> BelsarioContext.getInstance().isActive(), 10000));
        BelsarioContext.getInstance().setUiConfig(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
        stack = UiConfigManager.getUiStackManager();
        root = new CastUiController(null);
        Robolectric.buildActivity(RemoteActivity.class).setup();
    }

    @After
    public void stop() {
        // Drops the stack's references to this test's cards. The staging base URL is then cleared
        // so that a later test does not reach the stopped backend.
        stack.clearReferences();
        backend.stop();
        URLMode.STAGING.setBaseUrl(null);
    }

    /**
     * Depth-first walk that joins the text of every visible TextView, each followed by a bar. A
     * match on "Cast it|" therefore proves a whole label rather than a prefix of a longer one.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Idles the main thread so pending fragment work runs, then requires the card to be the
     * stack's top card by identity and to have a created view.
     */
    private View shown(Object card) {
        Host.idle();
        assertTrue(stack.getTopCard() == card);
        View view = ((Fragment) card).getView();
        assertNotNull(view);
        return view;
    }

    /** A TV in the device cache (and the chosen one for the install cards), as discovery leaves it. */
    private Device tv() throws InterruptedException {
        // Registers a test device for each platform type of the console screen type. It waits up
        // to five seconds for the cache to hold a device, then takes the first cached one.
        DeviceRegistry.init();
        for (PlatformType service : ScreenType2.XBOX_ONE.platformTypes) {
            TestDeviceProvider.getInstance().addTestDevice(ScreenType2.XBOX_ONE, service, "Den TV",
                    "uuid:den", "127.0.0.1", "xbox_one", null, true);
        }
        DeviceManager2 cache = DeviceManager2.getInstance();
        assertTrue(Host.waitFor(() -> !cache.devicesByMapId.isEmpty(), 5000));
        Device tv = cache.devicesByMapId.values().iterator().next();
        // The allowed-device filter is discovery's job: the card lists what the cache allows.
        cache.allowedDevices.addIfAbsent(tv);
        // Broadcasting and idling let cache listeners see the newly allowed device before any card
        // is requested.
        cache.broadcastDeviceCacheChanged(tv);
        Host.idle();
        ServiceLocator.getInstance().selectDevice(tv);
        return tv;
    }

    @Test
    public void deviceSelectionShowsItsTextsAndATapPicksTheDevice() throws Exception {
        tv();
        Object card = stack.requestDeviceSelection(new DeviceSelectionCard(root) {
            @Override
            public void showMediaItem(Device item) {
                heard.append("picked ").append(item.friendlyName);
            }
        });
        assertTrue(card instanceof DeviceSelectionFragment);
        View view = shown(card);
        String texts = texts(view);
        assertTrue(texts, texts.contains(RuntimeEnvironment.getApplication().getString(R.string.vzb_device_selection_title)));

        tv.belsario.ui.presentations.views.DeviceListView list = findList(view);
        // Taps the first row. The anonymous card's showMediaItem records the friendly name, which
        // tv() registered as Den TV.
        list.rowsContainer.getChildAt(0).performClick();
        assertEquals("picked Den TV", heard.toString());
    }

    /**
     * Depth-first search that returns the first DeviceListView in the tree, or null when the tree
     * has none.
     */
    private static tv.belsario.ui.presentations.views.DeviceListView findList(View v) {
        if (v instanceof tv.belsario.ui.presentations.views.DeviceListView) {
            return (tv.belsario.ui.presentations.views.DeviceListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tv.belsario.ui.presentations.views.DeviceListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void installCardsShowTheirTextsAndGotItReachesTheState() throws Exception {
        tv();
        // The expected text depends on the device that tv() selected, so tv() must run before this
        // card is requested.
        View install = shown(stack.requestAppInstall(new AppInstallStep(root)));
        assertTrue(texts(install), texts(install).contains("on your Xbox One?"));

        Object manual = stack.requestManualAppInstall(new RegisteredSessionRequest(root) {
            @Override
            public void onStateChanged() {
                heard.append("got it");
            }
        });
        View view = shown(manual);
        view.findViewById(R.id.vzb_manualAppInstall_button).performClick();
        assertEquals("got it", heard.toString());
    }

    @Test
    public void pairingCardHandsTheTypedPinToTheState() {
        View view = shown(stack.requestPairing(new PairingPresenter(root) {
            @Override
            public void showMessage(String pin) {
                heard.append(pin);
            }
        }));
        assertTrue(texts(view), texts(view).contains("4-digit code"));
        // Taps the keys labelled 1, 9, 8 and 4. Since heard must equal 1984 exactly, the state
        // receives the full code in one showMessage call and no partial codes.
        for (String digit : new String[] {"1", "9", "8", "4"}) {
            clickText(view, digit);
        }
        assertEquals("1984", heard.toString());
    }

    /**
     * Clicks the first clickable TextView, in depth-first order, whose text equals the given text
     * exactly, and reports whether a click happened. A matching label that is not clickable is
     * passed over.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isClickable()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void helpCardsShowHostTextsAndFinishingHelpEndsTheFirstRun() {
        BelsarioContext.getInstance().getUIConfiguration().setConfiguration(
                new CastIntroductionCardConfiguration("Cast it", "Watch <app_name> on TV", "Pick a TV"));
        View intro = shown(stack.requestCastIntroduction(new DeviceCacheClient(root)));
        assertTrue(texts(intro), texts(intro).contains("Cast it|"));
        assertTrue(texts(intro), texts(intro).contains("Pick a TV|"));

        // With the walkthrough flag on, the first-run step shows its help card. Tapping Next and
        // then Got it must clear the flag and leave the step neither started nor resumed.
        PreferenceStore.setShowWalkThrough(true);
        FirstRunStep firstRun = new FirstRunStep(root);
        firstRun.start();
        View help = shown(firstRun.registration);
        clickText(help, "Next");
        clickText(help, "Got it");
        assertFalse(PreferenceStore.getShowWalkThrough());
        assertFalse(firstRun.isStateStartedOrResumed());
    }

    @Test
    public void deviceStatusCardDisconnectEndsTheSession() {
        View view = shown(stack.requestDeviceStatus(new LaunchAndConnectState(root) {
            @Override
            public void onSessionEnd() {
                heard.append("ended");
            }
        }));
        clickText(view, "Disconnect");
        assertEquals("ended", heard.toString());
    }

    @Test
    public void setUiConfigAndSetThemeChangeTheCards() {
        LayoutsConfig overlay = LayoutsConfig.getDefaultLayoutForBelsarioFutura();
        overlay.interstitialLayout = LayoutsConfig.CardLayout.OVERLAY;
        overlay.firstTimeHelpCardType = LayoutsConfig.CardType.CLASSIC;
        overlay.firstTimeUserHelpEnabled = false;
        // An overlay interstitial layout, the classic help card type and first-time help turned
        // off change which fragment classes the stack returns for the same requests.
        BelsarioContext.getInstance().setUiConfig(overlay);
        assertTrue(stack.requestDeviceSelection(new DeviceSelectionCard(root)) instanceof DeviceSelectionOverlayFragment);
        assertTrue(stack.requestConnectionCard(new FirstRunStep(root)).getClass() == FirstTimeHelpFragment2.class);

        assertNotNull(((RemoteActivity) stack.getFragmentActivity()).getSupportActionBar());
        BelsarioContext.getInstance().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        // The theme is checked on a newly built activity; the activity from setup still has its
        // action bar, as asserted just above.
        RemoteActivity themed = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        assertNull(themed.getSupportActionBar());
    }
}
