package tv.belsario.api;

import android.app.Activity;

/**
 * The host's sign-in hook. The host reports the result through
 * {@link BelsarioContext#onUserAuthCompleted(android.content.Context, boolean)}.
 */
public interface IAuthenticationAdapter {

    /**
     * @return the host's record of the signed-in user, or null while no user is signed in.
     */
    Object getUserAuthenticationStatus();

    /**
     * Shows the host's sign-in screen from the given activity.
     */
    void startUserAuthentication(Activity activity);
}
