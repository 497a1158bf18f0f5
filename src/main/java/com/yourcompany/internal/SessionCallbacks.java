/*
 * Groups two callback interfaces that each add onSessionEnd, one extending ResultCallback2 of
 * SessionCallback and one extending CardDismissListener.
 */
package com.yourcompany.internal;

public interface SessionCallbacks {
    interface SessionCallbackSource extends ResultCallback2<SessionCallback> {
        void onSessionEnd();
    }

    interface SessionCallback extends CardDismissListener {
        void onSessionEnd();
    }
}
