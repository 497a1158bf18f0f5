package tv.belsario.example.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import com.yourcompany.internal.UiConfigManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleActivity;
import tv.belsario.example.ExampleApplication;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.stubs.BackendServer;
import tv.belsario.stubs.SyncRelayServer;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;

/**
 * The README's start command: runs the example host app under Robolectric with the stand-ins
 * started on loopback and the SDK's settings pointed at them, uses its screen as a user would,
 * and prints what happens. Not part of the test suite (run it with -Dtest=StartExample).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartExample {

    static void say(String line) {
        System.out.println("[example] " + line);
    }

    static String sdkState() {
        BelsarioContext sdk = BelsarioContext.getInstance();
        BelsarioSessionManager sessions = sdk.getSessionManager();
        return "SDK " + sdk.state + (sessions == null ? "" : ", session state " + sessions.getSessionState());
    }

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

    /** Taps a control of the example's screen and tells what the SDK did. */
    static void tap(ExampleActivity activity, String prefix) throws InterruptedException {
        Button control = button((ViewGroup) activity.getWindow().getDecorView(), prefix);
        if (control == null) {
            say("no control \"" + prefix + "...\" on the screen");
            return;
        }
        say("tap \"" + control.getText() + "\"");
        try {
            control.performClick();
        } catch (RuntimeException e) {
            say("  the SDK threw " + e);
        }
        Host.waitFor(() -> false, 1500);
        say("  entry point " + UiConfigManager.getWorkflowManager().getEntryPointStatus() + ", " + sdkState());
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            say("  started " + started.getComponent());
        }
        if (activity.status.getText().length() > 0) {
            say("  host: " + activity.status.getText());
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(BackendServer.DEFAULT_DATA_FILE).start(0);
        SyncRelayServer relay = new SyncRelayServer(0).startAndWait();
        say("backend stand-in at " + backend.getBaseUrl() + ", sync relay at " + relay.getUrl());
        URLMode.STAGING.setBaseUrl(backend.getBaseUrl());
        SyncChannelConfigFactory.setRelayUrl(relay.getUrl());
        ActivityController<ExampleActivity> screen = null;
        try {
            Host.wifi(true, false);
            say("phone on Wi-Fi; starting the example app (" + ExampleApplication.APP_ID + ")");
            ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
            boolean active = Host.waitFor(() -> BelsarioContext.getInstance().isActive(), 10000);
            say("after init: " + sdkState());

            screen = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = screen.get();
            Host.waitFor(() -> activity.deviceList.getChildCount() > 0, 8000);
            List<HomeDevice> devices = BelsarioContext.getInstance().getHomeDiscovery().getDevices();
            say("devices found: " + devices.size());
            for (HomeDevice device : devices) {
                say("  " + device.getFriendlyName() + " - " + device.getManufacturer() + " " + device.getModelName()
                        + " (" + device.getDeviceType() + ", " + device.getDeviceId() + ")");
            }

            tap(activity, "Cast to TV");
            tap(activity, "Cast to ");
            Host.waitFor(() -> BelsarioContext.getInstance().getSessionManager().isConnected(), 8000);
            say("after choosing a TV: " + sdkState());

            tap(activity, "Play " + tv.belsario.example.SampleVideos.VIDEOS.get(0).title);
            BelsarioSession session = BelsarioContext.getInstance().getSessionManager().getCurrentSession();
            if (session != null) {
                Host.waitFor(() -> session.getVideoClient().getVideoStatus() != null, 8000);
                say("  playback on " + session.getBelsarioScreen() + ": " + session.getVideoClient().getVideoStatus());
            }
            if (app.videos.playedOnPhone != null) {
                say("  played on the phone: " + app.videos.playedOnPhone);
            }
            tap(activity, "Help me cast");

            Host.wifi(false, true);
            say("Wi-Fi lost: " + sdkState());
            Host.wifi(true, true);
            Host.waitFor(() -> BelsarioContext.getInstance().isActive(), 10000);
            say("Wi-Fi back: " + sdkState());

            say("backend saw: " + backend.getRequests().size() + " requests");
            for (BackendServer.Request request : backend.getRequests()) {
                say("  " + request.method + " " + request.path);
            }
            assertTrue("the SDK did not become ACTIVE", active);
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            relay.stop();
            backend.stop();
            say("stand-ins stopped");
        }
    }
}
