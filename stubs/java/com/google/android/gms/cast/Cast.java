// Stand-in for Google Play services' cast.Cast (not served here): Cast.API for a GoogleApiClient,
// and Cast.CastApi, which launches, joins, leaves and stops receiver apps on the device, sets its
// volume and carries custom-namespace messages, over the stand-in connection (CastConnection) to
// a stand-in Chromecast on loopback.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

public final class Cast {

    public static final Api<CastOptions> API =
            new Api<>("Cast.API", (context, options) -> new CastConnection(options.castDevice, options.listener));

    public static final CastApi CastApi = new CastApi();

    /** Device events; runs on the main Looper. */
    public static class Listener {
        public void onApplicationStatusChanged() { }
        public void onApplicationMetadataChanged(ApplicationMetadata metadata) { }
        public void onVolumeChanged() { }
        public void onApplicationDisconnected(int statusCode) { }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();
        String getApplicationStatus();
        String getSessionId();
        boolean getWasLaunched();
    }

    public static final class CastOptions {
        final CastDevice castDevice;
        final Listener listener;

        private CastOptions(CastDevice castDevice, Listener listener) {
            this.castDevice = castDevice;
            this.listener = listener;
        }

        public static Builder builder(CastDevice castDevice, Listener listener) { return new Builder(castDevice, listener); }

        public static final class Builder {
            private final CastDevice castDevice;
            private final Listener listener;

            Builder(CastDevice castDevice, Listener listener) {
                if (castDevice == null) throw new IllegalArgumentException("castDevice is null");
                this.castDevice = castDevice;
                this.listener = listener;
            }

            public CastOptions build() { return new CastOptions(castDevice, listener); }
        }
    }

    public static final class CastApi {
        private CastApi() { }

        private static CastConnection of(GoogleApiClient client) {
            CastConnection c = client.getClient(API);
            if (c == null) throw new IllegalArgumentException("GoogleApiClient has no Cast.API");
            if (!client.isConnected() || !c.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            return c;
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions options) {
            JSONObject m = CastConnection.message("LAUNCH");
            try {
                m.put("appId", applicationId).put("relaunchIfRunning", options != null && options.getRelaunchIfRunning())
                        .put("androidReceiverCompatible", options != null && options.getAndroidReceiverCompatible());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return of(client).appRequest(m);
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId) {
            return launchApplication(client, applicationId, null);
        }

        /** Joins the running app; with an id, only when that app is the one running. */
        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId) {
            JSONObject m = CastConnection.message("JOIN");
            try {
                m.put("appId", applicationId);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return of(client).appRequest(m);
        }

        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client) {
            return joinApplication(client, null);
        }

        /** Leaves the app this sender joined; the app keeps running. */
        public PendingResult<Status> leaveApplication(GoogleApiClient client) {
            return of(client).leave();
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client) {
            return stopApplication(client, null);
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            JSONObject m = CastConnection.message("STOP");
            try {
                m.put("sessionId", sessionId);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return of(client).statusRequest(m);
        }

        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            return of(client).send(namespace, message);
        }

        /**
         * Unlike the Play services method, which declares IOException, this stub only stores the
         * callback in the connection's map, so no checked exception can arise. A second callback
         * for the same namespace replaces the first.
         */
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) {
            of(client).callbacks.put(namespace, callbacks);
        }

        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
            of(client).callbacks.remove(namespace);
        }

        public ApplicationMetadata getApplicationMetadata(GoogleApiClient client) { return of(client).metadata(); }

        public String getApplicationStatus(GoogleApiClient client) { return of(client).statusText(); }

        public double getVolume(GoogleApiClient client) { return of(client).volume; }

        public boolean isMute(GoogleApiClient client) { return of(client).muted; }

        /**
         * Unlike the Play services method, which declares IOException, this stub throws no checked
         * exception. Like it, the stub rejects a level outside 0 to 1 and throws
         * IllegalStateException when the client is not connected.
         */
        public void setVolume(GoogleApiClient client, double volume) {
            if (volume < 0 || volume > 1 || Double.isNaN(volume)) throw new IllegalArgumentException("volume out of range: " + volume);
            JSONObject m = CastConnection.message("SET_VOLUME");
            try {
                m.put("level", volume);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            of(client).statusRequest(m);
        }

        /**
         * Unlike the Play services setMute, this declares no IOException.
         */
        public void setMute(GoogleApiClient client, boolean mute) {
            JSONObject m = CastConnection.message("SET_MUTE");
            try {
                m.put("muted", mute);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            of(client).statusRequest(m);
        }
    }
}
