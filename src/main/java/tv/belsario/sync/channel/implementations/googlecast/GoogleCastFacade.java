/*
 * Holds the single Google Cast session of the SDK and routes calls to it. connect builds a
 * GoogleApiClient whose cast events pass through castListener, which hands them out to the
 * registered castListeners. registerRemoteMediaPlayer must follow a successful connection to
 * attach the media player, whose status updates go to statusListeners. Media, volume and sync
 * namespace calls check the connection first; without one they do nothing, or return false, null
 * or 0. The client, player and session id are shared state guarded by the instance lock, while the
 * copy-on-write listener lists need no lock.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The one Google Cast session of the SDK: the GoogleApiClient connected to the selected cast
 * device, the receiver app session joined on it, its media player and its custom sync namespace.
 * Cast listeners and media status listeners registered here all hear the session's events.
 */
public final class GoogleCastFacade {

    public static final String TAG = "GoogleCastFacade";

    /** The custom namespace the receiver app and the phone exchange sync messages on. */
    public static final String SYNC_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    /**
     * Created eagerly with the class, and the constructor is private, so every caller of
     * getInstance shares this one session.
     */
    private static final GoogleCastFacade INSTANCE = new GoogleCastFacade();

    public static GoogleCastFacade getInstance() {
        return INSTANCE;
    }

    public GoogleApiClient googleApiClient;
    public RemoteMediaPlayer remoteMediaPlayer;
    public String sessionId;
    /**
     * Copy-on-write lets a listener register or unregister while an event is being handed out:
     * each loop walks a snapshot, so a change takes effect from the next event. addIfAbsent keeps
     * a listener from hearing an event twice.
     */
    public final CopyOnWriteArrayList<Cast.Listener> castListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<RemoteMediaPlayer.OnStatusUpdatedListener> statusListeners = new CopyOnWriteArrayList<>();
    public Cast.MessageReceivedCallback syncMessageCallback;

    private GoogleCastFacade() {
    }

    /** Hands every cast event to the registered listeners. */
    public final Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            for (Cast.Listener l : castListeners) l.onApplicationStatusChanged();
        }

        @Override
        public void onApplicationMetadataChanged(ApplicationMetadata metadata) {
            for (Cast.Listener l : castListeners) l.onApplicationMetadataChanged(metadata);
        }

        @Override
        public void onVolumeChanged() {
            for (Cast.Listener l : castListeners) l.onVolumeChanged();
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            // The session id is cleared before the listeners run, so a listener that calls
            // getSessionID during this event already sees null.
            sessionId = null;
            for (Cast.Listener l : castListeners) l.onApplicationDisconnected(statusCode);
        }
    };

    /**
     * Connects to the cast device; the callback hears once whether the connection came up. An
     * earlier client is disconnected first.
     */
    public synchronized void connect(CastDevice castDevice, Context context, final ICommandCallback<Boolean> callback) {
        // The old client is disconnected first because its callbacks feed the same shared
        // castListener as the new one.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // A one-element array because the anonymous callbacks can only capture effectively final
        // locals; it lets the callback hear at most one outcome. For example, a failure followed
        // by a later successful connection reports only onFailure.
        final boolean[] reported = {false};
        Cast.CastOptions options = Cast.CastOptions.builder(castDevice, castListener).build();
        final GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, options)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Logger.d(TAG, "GoogleApiClient connected");
                        if (!reported[0] && callback != null) {
                            reported[0] = true;
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Logger.w(TAG, "GoogleApiClient connection suspended: " + cause);
                        // A suspension is treated as losing the app: it clears the session id and
                        // reaches the cast listeners as onApplicationDisconnected, with the
                        // suspension cause as the status code. It never reaches the connect
                        // callback.
                        castListener.onApplicationDisconnected(cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Logger.w(TAG, "GoogleApiClient connection failed: " + result);
                        if (!reported[0] && callback != null) {
                            reported[0] = true;
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Google Cast connection failed: " + result));
                        }
                    }
                })
                .build();
        // Stored before connect() so that isConnecting and getGoogleApiClient see the new client
        // while it comes up.
        googleApiClient = client;
        client.connect();
    }

    public synchronized void disconnect() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // The session id is cleared even when there is no client.
        sessionId = null;
    }

    public synchronized GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Drops the references without disconnecting. Afterwards isConnected is false and every media
     * command logs a warning and does nothing.
     */
    public synchronized void clearGoogleAPIClient() {
        googleApiClient = null;
        remoteMediaPlayer = null;
    }

    public synchronized boolean isConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public synchronized boolean isConnecting() {
        return googleApiClient != null && googleApiClient.isConnecting();
    }

    public void registerCastListener(Cast.Listener listener) {
        castListeners.addIfAbsent(listener);
    }

    public void unregisterCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    public synchronized void setSessionID(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized String getSessionID() {
        return sessionId;
    }

    /** The id of the receiver app running on the device, or null. */
    public synchronized String getRunningApplicationId() {
        if (!isConnected()) return null;
        // Null when the device reports no application metadata.
        ApplicationMetadata metadata = Cast.CastApi.getApplicationMetadata(googleApiClient);
        return metadata == null ? null : metadata.getApplicationId();
    }

    // Volume: the device volume, 0..1.

    public synchronized float getStreamVolume() {
        // The device volume is a double, narrowed to float here. Without a connection the result
        // is 0, the same as a silent device.
        return isConnected() ? (float) Cast.CastApi.getVolume(googleApiClient) : 0f;
    }

    public synchronized boolean isStreamMute() {
        return isConnected() && Cast.CastApi.isMute(googleApiClient);
    }

    public synchronized void setStreamVolume(float volume) {
        // Out-of-range values are clamped first, so 1.3 is sent as 1 and -0.2 as 0.
        if (isConnected()) Cast.CastApi.setVolume(googleApiClient, Math.max(0f, Math.min(1f, volume)));
    }

    public synchronized void muteStreamVolume(boolean muted) {
        if (isConnected()) Cast.CastApi.setMute(googleApiClient, muted);
    }

    // The media player of the joined receiver app.

    /** Attaches a media player to the joined app session; its status goes to the status listeners. */
    public synchronized void registerRemoteMediaPlayer() {
        if (!isConnected()) {
            Logger.w(TAG, "registerRemoteMediaPlayer without a connection");
            return;
        }
        // A new player each call replaces any earlier one in remoteMediaPlayer.
        RemoteMediaPlayer player = new RemoteMediaPlayer();
        player.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                // The list is read when each update arrives, so listeners added after this
                // registration still hear it.
                for (RemoteMediaPlayer.OnStatusUpdatedListener l : statusListeners) l.onStatusUpdated();
            }
        });
        // Registering the player as the message callback for its own namespace is what lets the
        // media status and command replies from the receiver reach it.
        Cast.CastApi.setMessageReceivedCallbacks(googleApiClient, player.getNamespace(), player);
        remoteMediaPlayer = player;
    }

    public void registerRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        statusListeners.addIfAbsent(listener);
    }

    public void unRegisterRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        statusListeners.remove(listener);
    }

    public synchronized MediaStatus getMediaStatus() {
        return remoteMediaPlayer == null ? null : remoteMediaPlayer.getMediaStatus();
    }

    private synchronized RemoteMediaPlayer player(String action) {
        // Both checks are needed: after clearGoogleAPIClient the player is null, and after a lost
        // connection the player stays but the client is down. In either case play(), for example,
        // only logs "play without a media player".
        if (remoteMediaPlayer == null || !isConnected()) {
            Logger.w(TAG, action + " without a media player");
            return null;
        }
        return remoteMediaPlayer;
    }

    /** Loads and plays the media from the position (ms). */
    public void load(MediaInfo mediaInfo, long position) {
        RemoteMediaPlayer p = player("load");
        // The true argument starts playback as soon as the media has loaded.
        if (p != null) p.load(googleApiClient, mediaInfo, true, position);
    }

    public void play() {
        RemoteMediaPlayer p = player("play");
        if (p != null) p.play(googleApiClient);
    }

    public void pause() {
        RemoteMediaPlayer p = player("pause");
        if (p != null) p.pause(googleApiClient);
    }

    /** Position in ms. */
    public void seek(long position) {
        RemoteMediaPlayer p = player("seek");
        if (p != null) p.seek(googleApiClient, position);
    }

    public void stop() {
        RemoteMediaPlayer p = player("stop");
        if (p != null) p.stop(googleApiClient);
    }

    public void setActiveTracks(long[] trackIds) {
        RemoteMediaPlayer p = player("setActiveTracks");
        if (p != null) p.setActiveMediaTracks(googleApiClient, trackIds);
    }

    public void requestStatus() {
        RemoteMediaPlayer p = player("requestStatus");
        if (p != null) p.requestStatus(googleApiClient);
    }

    // The custom sync namespace.

    /** Listens on the sync namespace (null stops listening); false when there is no connection. */
    public synchronized boolean setSyncMessageCallback(Cast.MessageReceivedCallback callback) {
        // The callback is stored even without a connection; the method then returns false and
        // nothing is registered with the device.
        syncMessageCallback = callback;
        if (!isConnected()) return false;
        if (callback == null) {
            Cast.CastApi.removeMessageReceivedCallbacks(googleApiClient, SYNC_NAMESPACE);
        } else {
            Cast.CastApi.setMessageReceivedCallbacks(googleApiClient, SYNC_NAMESPACE, callback);
        }
        return true;
    }

    /** Sends the text on the sync namespace; false when there is no connection. */
    public synchronized boolean sendSyncMessage(String text) {
        if (!isConnected()) return false;
        // Returning true only means the text was handed to the client. The delivery result arrives
        // later, and a failure is only logged; the caller is not told.
        Cast.CastApi.sendMessage(googleApiClient, SYNC_NAMESPACE, text).setResultCallback(status -> {
            if (!status.isSuccess()) Logger.w(TAG, "Sync message not delivered: " + status);
        });
        return true;
    }
}
