package tv.belsario.environment.net.info;

import androidx.annotation.NonNull;

/**
 * A snapshot of the phone's network: whether it is on a local network (Wi-Fi or Ethernet), the
 * Wi-Fi's SSID and BSSID, and the id of this connection session (new each time the phone joins a
 * local network).
 */
public class NetworkInfo {
    private final boolean connectedToLocalNetwork;
    private final String ssid;
    private final String bssid;
    private final String sessionId;

    public NetworkInfo(boolean connectedToLocalNetwork, String ssid, String bssid, String sessionId) {
        this.connectedToLocalNetwork = connectedToLocalNetwork;
        this.ssid = ssid == null ? "" : ssid;
        this.bssid = bssid == null ? "" : bssid;
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    /** No local network. */
    public static NetworkInfo disconnected() {
        return new NetworkInfo(false, "", "", "");
    }

    public boolean isConnectedToLocalNetwork() {
        return connectedToLocalNetwork;
    }

    @NonNull
    public String getSsid() {
        return ssid;
    }

    @NonNull
    public String getBssid() {
        return bssid;
    }

    @NonNull
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "NetworkInfo{local=" + connectedToLocalNetwork + ", ssid=" + ssid + ", bssid=" + bssid
                + ", session=" + sessionId + "}";
    }
}
