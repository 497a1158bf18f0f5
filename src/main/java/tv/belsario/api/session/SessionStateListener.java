package tv.belsario.api.session;

/**
 * Told when the cast session state changes; see the state codes in {@link BelsarioSessionManager}.
 * Called on the main thread.
 */
public interface SessionStateListener {

    void onSessionStateChanged(int newState);
}
