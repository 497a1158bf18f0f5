/*
 * Keeps the casting session state in step with the device connection. A local broadcast about the
 * selected device or the device cache triggers refresh, which derives one of four states. Refresh
 * starts a session when a device becomes connected, ends it when the device goes, and then
 * notifies listeners if the state changed. Each session owns a video client registered with the
 * video session manager for status messages, and endSession unregisters it. Nothing in the class
 * locks the public state fields that these methods read and write.
 */
package tv.belsario.api.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yourcompany.internal.UiConfigManager;
import com.yourcompany.internal.Device;
import com.yourcompany.internal.DeviceConnectionManager;
import com.yourcompany.internal.DeviceManager2;
import com.yourcompany.internal.ServiceLocator;
import com.yourcompany.internal.VideoSessionManager;
import com.yourcompany.internal.VideoStatusMapper;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.discovery.HomeDeviceType;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * The host's view of casting ({@code BelsarioContext.getSessionManager()}): the session state,
 * the current session with its TV, and the taps on the cast bar. The state follows the selected
 * device and the device cache; listeners hear each change on the main thread.
 */
public class BelsarioSessionManager {

    public static final String TAG = "BelsarioSessionManager";

    /** Session states. */
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    public final CopyOnWriteArraySet<SessionStateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Stays NO_DEVICES_AVAILABLE until the first refresh; the constructor registers for broadcasts
     * but does not call refresh itself.
     */
    public int sessionState = NO_DEVICES_AVAILABLE;
    @Nullable
    public BelsarioSession currentSession;
    /**
     * The device the current session was started for; refresh compares it with the connected
     * device to decide whether the session must change.
     */
    @Nullable
    public Device sessionDevice;

    public BelsarioSessionManager(@NonNull Context context) {
        IntentFilter filter = new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");
        filter.addAction("tv.belsario.action.DEVICE_CACHE_CHANGED");
        // Registers through the application context, so the registration is not tied to the
        // context the caller passed in.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        }, filter);
    }

    public void addSessionStateListener(@NonNull SessionStateListener listener) {
        listeners.add(listener);
    }

    public void removeSessionStateListener(@NonNull SessionStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * One of NO_DEVICES_AVAILABLE, NOT_CONNECTED, CONNECTING, CONNECTED.
     */
    public int getSessionState() {
        return sessionState;
    }

    public boolean isConnected() {
        return sessionState == CONNECTED;
    }

    /**
     * The session with the connected TV, or null while none is connected.
     */
    @Nullable
    public BelsarioSession getCurrentSession() {
        return currentSession;
    }

    /**
     * A tap on the cast bar: shows the device selection card, or the player card when connected.
     */
    public void onCastIconClicked(@NonNull Activity activity) {
        UiConfigManager.getWorkflowManager().createEntryPointManager().showCastBar(activity);
    }

    /**
     * Reads the state from the connection manager and the device cache, starts or ends the
     * session, and tells the listeners when the state changed.
     */
    public void refresh() {
        DeviceConnectionManager connectionManager = ServiceLocator.getInstance();
        // Checks in priority order: a connected screen wins over an ongoing connection attempt,
        // which wins over the device count; for example, a connected TV with an empty device cache
        // still gives CONNECTED.
        int newState;
        if (connectionManager.getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            newState = CONNECTED;
        } else if (connectionManager.isConnecting()) {
            newState = CONNECTING;
        } else if (DeviceManager2.getInstance().getSortedDeviceCount() == 0) {
            newState = NO_DEVICES_AVAILABLE;
        } else {
            newState = NOT_CONNECTED;
        }

        // Only the CONNECTED state yields a session device; in every other state device is null,
        // so any current session gets ended.
        Device device = newState == CONNECTED ? connectionManager.getConnectedDevice() : null;
        // Compared by reference, so a different Device object for the same TV still ends the old
        // session and starts a new one; endSession runs first so the old video client is
        // unregistered before the new one registers.
        if (device != sessionDevice) {
            endSession();
            if (device != null) {
                startSession(device);
            }
        }

        // Listeners hear only real changes, and only after the session was started or ended, so a
        // listener told CONNECTED can already read the new session from getCurrentSession.
        if (newState != sessionState) {
            Logger.d(TAG, "Session state " + sessionState + " => " + newState);
            sessionState = newState;
            for (SessionStateListener listener : listeners) {
                listener.onSessionStateChanged(newState);
            }
        }
    }

    /**
     * Does not end an existing session itself, so callers run endSession first, as refresh does;
     * the video client is registered before the session is stored, so it can receive status
     * messages once the session is visible.
     */
    public final void startSession(@NonNull Device device) {
        HomeDevice screenInfo = new HomeDevice(device.deviceId, device.friendlyName, device.modelName,
                device.modelNumber, device.manufacturer, HomeDeviceType.ofValue(device.deviceType.key));
        SessionVideoClient videoClient = new SessionVideoClient();
        VideoSessionManager.getInstance().addReceiver(videoClient);
        sessionDevice = device;
        currentSession = new BelsarioSession(new BelsarioScreen(screenInfo), videoClient, new BelsarioEventManager());
        Logger.d(TAG, "Session started with " + screenInfo);
    }

    public final void endSession() {
        if (currentSession != null) {
            // The cast holds because startSession only ever stores a SessionVideoClient in the
            // session.
            VideoSessionManager.getInstance().removeReceiver((SessionVideoClient) currentSession.getVideoClient());
            Logger.d(TAG, "Session ended with " + currentSession.getBelsarioScreen().getScreenInfo());
        }
        // Cleared even when no session existed, so a second endSession call has no further effect.
        currentSession = null;
        sessionDevice = null;
    }

    /**
     * Controls the current video through the video session and turns the video status messages
     * it passes on into {@link VideoStatus}.
     */
    public static class SessionVideoClient implements VideoClient, SyncMessageEmitter.SyncMessageReceiver {

        public final CopyOnWriteArraySet<VideoStatusListener> statusListeners = new CopyOnWriteArraySet<>();
        /**
         * Written from onReceive and read by getVideoStatus from other threads; volatile makes
         * each new status visible to readers once written.
         */
        @Nullable
        public volatile VideoStatus videoStatus;

        @Nullable
        @Override
        public VideoStatus getVideoStatus() {
            return videoStatus;
        }

        @Override
        public void addVideoStatusListener(@NonNull VideoStatusListener listener) {
            statusListeners.add(listener);
        }

        @Override
        public void removeVideoStatusListener(@NonNull VideoStatusListener listener) {
            statusListeners.remove(listener);
        }

        @Override
        public void play() {
            VideoSessionManager.getInstance().play();
        }

        @Override
        public void pause() {
            VideoSessionManager.getInstance().pause();
        }

        @Override
        public void stop() {
            VideoSessionManager.getInstance().stop();
        }

        @Override
        public void onReceive(SyncMessage message) {
            VideoStatus previous = videoStatus;
            // Passes the last status as the base for the mapper; on the first message it passes an
            // all-empty, zero-valued one with player state 0 (unknown). A null result means the
            // message is not turned into a status and is ignored.
            final VideoStatus status = VideoStatusMapper.toVideoStatus(message,
                    previous != null ? previous : new VideoStatus("", "", "", "", 0, 0, 0, 0, false, 0, false, null));
            if (status == null) {
                return;
            }
            // Stored before the listeners run on the main thread, so getVideoStatus may already
            // return this status, or a later one, when a listener is called; each listener still
            // gets the status captured for this message.
            videoStatus = status;
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (VideoStatusListener listener : statusListeners) {
                        listener.onVideoStatusUpdated(status);
                    }
                }
            });
        }
    }
}
