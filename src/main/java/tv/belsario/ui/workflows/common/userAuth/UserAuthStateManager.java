package tv.belsario.ui.workflows.common.userAuth;

import android.app.Activity;

import com.yourcompany.internal.AuthResultHandler;
import com.yourcompany.internal.AppVideo;
import com.yourcompany.internal.BaseState;
import com.yourcompany.internal.StateNode;
import com.yourcompany.internal.VideoSessionManager;
import com.yourcompany.internal.UiConfigManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * StateManager that checks for user authentication
 * associated with the video
 *
 */
public class UserAuthStateManager extends BaseState {

    /**
     * Constructor
     *
     * @param node node associated to which this state manager belongs
     */
    public UserAuthStateManager(StateNode node) {
        super(node);
    }

    /**
     * Invokes authentication and authorization check based on
     * availability of the adapters.
     */
    @Override
    public boolean start() {

        // When the base start fails, return false without calling onFinish, so none of the checks
        // below run.
        if (!super.start()) {
            return false;
        }

        // Check if authentication adapter is set in the BelsarioContext. If not, return
        if (BelsarioContext.getInstance().getAuthenticationAdapter() == null) {
            Logger.d(TAG, "NO AUTH: adapter not set");
            // Every branch past the base check calls onFinish and returns true.
            onFinish();
            return true;
        }

        // Check and start user authentication if needed
        final AppVideo reqVideo = VideoSessionManager.getInstance().getRequestedVideo();
        // A missing requested video counts as needing no authentication, and the null check must
        // come first so getMetadata is never called on null.
        if (reqVideo == null || !reqVideo.getMetadata().isAuthenticationRequired()) {

            // Skip authentication since its not needed
            Logger.d(TAG, "NO AUTH: no requested video or auth not required");
            onFinish();
            return true;

        } else if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() == null &&
                !BelsarioContext.getInstance().getAuthorizationAdapter().isUserAuthorizedToPlay(
                        reqVideo.getAppData())) {

            // Start authentication
            Logger.d(TAG, "START AUTH: Starting authorization");
            Activity hostActivity = UiConfigManager.getInstance().getPresentedActivity();
            BelsarioContext.getInstance().getAuthenticationAdapter().startUserAuthentication(hostActivity);
            // Only this branch finishes with an AuthResultHandler bound to this state. The others
            // finish plainly right after logging.
            onFinish(new AuthResultHandler(this));
            return true;

        } else {

            // Authentication is complete. Skip this state
            Logger.d(TAG, "YES AUTH: User already authorized");
            onFinish();
            return true;
        }
    }
}
