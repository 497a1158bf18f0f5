package tv.belsario.api;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.yourcompany.internal.UiConfigManager;

/**
 * Lets a host that draws its own cast icon start the SDK's cast icon flow on a tap.
 *
 * @deprecated use the cast bar ({@link CastBarFragment}) or {@code getHomeFlows()}.
 */
@Deprecated
public class CastIconProxy {

    @NonNull
    public final Application application;

    public CastIconProxy(@NonNull Application application) {
        this.application = application;
    }

    /**
     * A tap on the host's cast icon: shows the device selection card, or the player card when
     * connected.
     */
    public void onCastIconClicked(@NonNull Activity activity) {
        UiConfigManager.getWorkflowManager().createEntryPointManager().showCastIcon(activity);
    }
}
