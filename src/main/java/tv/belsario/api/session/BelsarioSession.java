package tv.belsario.api.session;

import androidx.annotation.NonNull;

/**
 * One connection to a TV: its screen, its video client and its custom events. A new session
 * starts each time a TV is connected.
 */
public class BelsarioSession {

    @NonNull
    public final BelsarioScreen belsarioScreen;
    @NonNull
    public final VideoClient videoClient;
    @NonNull
    public final BelsarioEventManager belsarioEventManager;

    public BelsarioSession(@NonNull BelsarioScreen belsarioScreen, @NonNull VideoClient videoClient,
                           @NonNull BelsarioEventManager belsarioEventManager) {
        this.belsarioScreen = belsarioScreen;
        this.videoClient = videoClient;
        this.belsarioEventManager = belsarioEventManager;
    }

    @NonNull
    public BelsarioScreen getBelsarioScreen() {
        return belsarioScreen;
    }

    @NonNull
    public VideoClient getVideoClient() {
        return videoClient;
    }

    @NonNull
    public BelsarioEventManager getBelsarioEventManager() {
        return belsarioEventManager;
    }
}
