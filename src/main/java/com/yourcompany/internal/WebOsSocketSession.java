package com.yourcompany.internal;

/**
 * Any loss of network or devices ends the search by calling the superclass stop.
 */
public class WebOsSocketSession extends StartupCheckTask {

    public WebOsSocketSession(StateNode state) {
        super(state);
    }

    @Override
    public void handleNoNetwork() {
        super.stop();
    }

    // Seeing no devices stops the session the same way as losing the network
    @Override
    public void handleNoDevices() {
        super.stop();
    }
}
