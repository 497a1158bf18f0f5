/*
 * Set of playback states, including three separate paused values and UNKNOWN.
 */
package com.yourcompany.internal;

public enum PlaybackState {
    SELECTED,
    LOADING,
    PLAYING,
    PAUSED_BY_UNKNOWN,
    PAUSED_BY_AD,
    PAUSED_BY_USER,
    BUFFERING,
    FAILED,
    INTERRUPTED,
    FINISHED,
    UNKNOWN;
}
