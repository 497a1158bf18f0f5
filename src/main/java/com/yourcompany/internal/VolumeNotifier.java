package com.yourcompany.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered listeners the TV's volume level and mute state when they change; each
 * listener is held once.
 */
public class VolumeNotifier {

    public final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ProgressListener listener) {
        if (listener != null) {
            ((CopyOnWriteArrayList<ProgressListener>) listeners).addIfAbsent(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    public void onVolumeChanged(float volume, boolean muted) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(volume, muted);
        }
    }
}
