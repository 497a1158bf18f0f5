package tv.belsario.api.session;

import androidx.annotation.NonNull;

import tv.belsario.homeos.discovery.HomeDevice;

/**
 * The TV of a session.
 */
public class BelsarioScreen {

    @NonNull
    public final HomeDevice screenInfo;

    public BelsarioScreen(@NonNull HomeDevice screenInfo) {
        this.screenInfo = screenInfo;
    }

    /**
     * The TV's name, model and type.
     */
    @NonNull
    public HomeDevice getScreenInfo() {
        return screenInfo;
    }
}
