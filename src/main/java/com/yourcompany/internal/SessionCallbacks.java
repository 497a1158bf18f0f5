package com.yourcompany.internal;

/**
 * Both nested interfaces add onSessionEnd to their parent interfaces.
 */
public interface SessionCallbacks {
    interface SessionCallbackSource extends PlayerCard<SessionCallback> {
        void onSessionEnd();
    }

    interface SessionCallback extends StateEventListener {
        void onSessionEnd();
    }
}
