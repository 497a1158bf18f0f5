package com.yourcompany.internal;

import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Callback that receives video status messages.
 *
 */

public interface VideoStatusListener {

    /**
     * Receives one VideoStatusMessage per call.
     */
    void onVideoStatus(VideoStatusMessage videoStatusMessage);
}
