package com.yourcompany.internal;

/**
 * The player's video status as the receiver reports it ("vstatus"): video id, playback state,
 * duration, position, volume and captions. -1 marks the numeric fields as unknown.
 */
public class ErrorInfo {

    public String id;
    public PlaybackState status;
    public int duration;
    public int position;
    public int volume;
    public boolean captions;

    public ErrorInfo() {
        id = "UNKNOWN";
        status = PlaybackState.UNKNOWN;
        duration = -1;
        position = -1;
        volume = -1;
        captions = false;
    }
}
