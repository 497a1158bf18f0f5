package tv.belsario.api.session;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.utils.Async.AsyncManager;

/**
 * Hands the TV app's custom events of one session to the host's listeners, on the main thread.
 */
public class BelsarioEventManager {

    public interface EventListener {
        void onEvent(@NonNull BelsarioEvent event);
    }

    public final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    public void addEventListener(@NonNull EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(@NonNull EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dispatches an event received from the TV to every listener.
     */
    public void a(@NonNull final BelsarioEvent event) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
