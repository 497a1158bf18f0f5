package com.yourcompany.internal;

import androidx.fragment.app.Fragment;

/**
 * Notified when a card fragment is dismissed
 */
public interface CardDismissListener {

    /**
     * Receives the dismissed fragment, so one listener can serve several cards.
     */
    void cardWasDismissed(Fragment cardFragment);
}
