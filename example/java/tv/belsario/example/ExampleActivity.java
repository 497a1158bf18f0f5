/*
 * Builds the host's screen in code: a scrolling column of catalogue, cast, help and sign-in
 * buttons, with a frame below it that holds the SDK's cast bar fragment. Between onStart and
 * onStop it is registered with the SDK's device discovery and session manager. It rebuilds one
 * button per found TV, and while a session is connected it also listens to that session's video
 * client. Every session state and video status it hears is appended to heard and shown in status.
 * A play tap goes through the SDK's smart play, which can hand the video back to the host's own
 * player on the phone.
 */
package tv.belsario.example;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.CastBarFragment;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.session.SessionStateListener;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;

/**
 * The example host's screen: its catalogue as buttons, the SDK's cast bar at the bottom, and the
 * TVs the SDK has found.
 */
public class ExampleActivity extends FragmentActivity implements HomeDiscovery.DiscoveryListener,
        SessionStateListener, VideoClient.VideoStatusListener {

    /**
     * Holds only the per-TV buttons; onDevicesChanged empties and refills it on every list change.
     */
    public LinearLayout deviceList;
    public TextView status;
    /** What the SDK told this screen (session states, video statuses), oldest first. */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * The client this screen is registered on as a status listener, or null; only watchVideo
     * changes it, so at most one registration is held at a time.
     */
    public VideoClient videoClient;
    /**
     * Generated at runtime so the cast bar container's id does not clash with any other id in this
     * view tree.
     */
    public int castBarId;
    /** The last smart-play request, kept here: the SDK holds it only weakly until it answers. */
    public BelsarioRequest playRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before any view is built, so every widget created below
        // picks up this theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        // The buttons scroll; the cast bar stays below them, in view.
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        // Height 0 with weight 1 lets the scroll view take whatever height remains once the cast
        // bar frame, added later with wrap-content height, is measured.
        screen.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(root);

        status = new TextView(this);
        root.addView(status);
        for (final SampleVideos.Video video : SampleVideos.VIDEOS) {
            // Each lambda captures its own video, so the nth button plays the nth catalogue entry.
            addButton(root, "Play " + video.title, v -> smartPlay(video));
        }
        addButton(root, "Cast to TV", v -> BelsarioContext.getInstance().getHomeFlows()
                .startFlow(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(this)));
        addButton(root, "Help me cast", v -> BelsarioContext.getInstance().smartHelp(this));
        addButton(root, "Sign in", v -> ((ExampleApplication) getApplication()).signIn(this, "viewer@example.com"));
        deviceList = new LinearLayout(this);
        deviceList.setOrientation(LinearLayout.VERTICAL);
        root.addView(deviceList);

        FrameLayout castBar = new FrameLayout(this);
        castBarId = View.generateViewId();
        castBar.setId(castBarId);
        screen.addView(castBar);
        setContentView(screen);
        // Only on a first creation: a recreated activity gets its fragments back from the saved
        // state, and adding again would stack a second cast bar.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(castBarId, new CastBarFragment()).commit();
        }
    }

    /**
     * Appends the button to the given column and returns it, so a caller can adjust it further.
     */
    public Button addButton(LinearLayout root, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        root.addView(button);
        return button;
    }

    /** Asks the SDK to play on a TV; when it says no, the host's own player plays it here. */
    public void smartPlay(final SampleVideos.Video video) {
        // The callback runs only when the SDK declines to cast; it then starts the host player
        // here at position 0 with autoplay on.
        playRequest = new BelsarioRequest(video, 0, belsarioStatus -> {
            status.setText("Playing " + video.title + " on the phone (" + belsarioStatus + ")");
            ((ExampleApplication) getApplication()).videos.playOnLocalDevice(this, video, 0, true);
        });
        BelsarioContext.getInstance().smartPlay(this, playRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Either entry point may be null; each registration is followed by a replay of the current
        // devices or state, so the screen is filled at once instead of waiting for the next
        // change.
        HomeDiscovery discovery = BelsarioContext.getInstance().getHomeDiscovery();
        if (discovery != null) {
            discovery.addDiscoveryListener(this);
            onDevicesChanged(discovery.getDevices());
        }
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        if (sessions != null) {
            sessions.addSessionStateListener(this);
            onSessionStateChanged(sessions.getSessionState());
        }
    }

    @Override
    protected void onStop() {
        HomeDiscovery discovery = BelsarioContext.getInstance().getHomeDiscovery();
        if (discovery != null) {
            discovery.removeDiscoveryListener(this);
        }
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        if (sessions != null) {
            sessions.removeSessionStateListener(this);
        }
        // Passing null unregisters from the current video client, so nothing updates this stopped
        // screen.
        watchVideo(null);
        super.onStop();
    }

    /** The cast session's state: while connected, this screen follows the TV's video status. */
    @Override
    public void onSessionStateChanged(int newState) {
        heard.add("session state " + newState);
        BelsarioSession session = BelsarioContext.getInstance().getSessionManager().getCurrentSession();
        // For example, CONNECTED with a current session follows that session's video client; any
        // other state, or no session, passes null and stops following.
        watchVideo(newState == BelsarioSessionManager.CONNECTED && session != null ? session.getVideoClient() : null);
        if (session != null) {
            status.setText("Connected to " + session.getBelsarioScreen().getScreenInfo().getFriendlyName());
        }
    }

    /**
     * The old client is always unregistered before the new one is registered; passing the same
     * client removes and re-adds the listener, so it is never registered twice.
     */
    public void watchVideo(VideoClient client) {
        if (videoClient != null) {
            videoClient.removeVideoStatusListener(this);
        }
        videoClient = client;
        if (client != null) {
            client.addVideoStatusListener(this);
        }
    }

    @Override
    public void onVideoStatusUpdated(VideoStatus videoStatus) {
        heard.add("video " + videoStatus);
        status.setText("On the TV: " + videoStatus);
    }

    /** One button per TV found; a tap casts to that TV. */
    @Override
    public void onDevicesChanged(@NonNull List<HomeDevice> devices) {
        // Clearing first keeps repeated callbacks from stacking duplicate buttons; an empty list
        // leaves the column empty.
        deviceList.removeAllViews();
        for (final HomeDevice device : devices) {
            addButton(deviceList, "Cast to " + device.getFriendlyName(), v -> BelsarioContext.getInstance().getHomeFlows()
                    .startFlow(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE, new HomeFlowOptions(this, device)));
        }
    }
}
