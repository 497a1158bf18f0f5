/*
 * Drives pairing with one SSDP-found device under one screen config. Each command is built for the
 * fixed PAIRING_APP_ID and run with 3 retries and a timeout of 8000. checkAndStartPairing chains a
 * check with a start, and StartPairingCallback writes the resulting token into pairingToken.
 * sendPairingRequest sends that token with the PIN, so it relies on a prior successful start;
 * otherwise it sends 0.
 */
package com.yourcompany.internal;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class PairingHelper {

    public static final String TAG = "zb";

    public static final String PAIRING_APP_ID = "7345";

    /**
     * Zero means no token yet. StartPairingCallback sets it together with tokenTimestamp and uses
     * the timestamp to accept a zero token within a minute of the last good one.
     */
    public int pairingToken;
    public long tokenTimestamp;

    public ScreenDeviceConfig screenDeviceConfig;
    public SsdpInstance device;

    public PairingHelper(ScreenDeviceConfig screenDeviceConfig, SsdpInstance device) {
        this.screenDeviceConfig = screenDeviceConfig;
        this.device = device;
        pairingToken = 0;
        tokenTimestamp = 0;
    }

    public void checkPairing(ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "Check pairing");
        CheckPairingCommand2 checkPairingCommand = new CheckPairingCommand2(screenDeviceConfig, device, PAIRING_APP_ID);
        checkPairingCommand.setRetries(3).setTimeout(8000).execute(callback);
    }

    public void startPairing(ICommandCallback<Integer> callback) {

        Logger.v(TAG, "Start pairing");
        StartPairingCommand startPairingCommand = new StartPairingCommand(screenDeviceConfig, device, PAIRING_APP_ID);
        startPairingCommand.setRetries(3).setTimeout(8000).execute(callback);
    }

    public void checkAndStartPairing(ICommandCallback<Boolean> callback) {

        // The caller's callback receives true if already paired, false once pairing has started
        // with a token, or a failure.
        checkPairing(new CheckAndStartCallback(this, callback));
    }

    public void sendPairingRequest(String pin, ICommandCallback<Boolean> callback) {

        ConfirmPairingCommand confirmPairingCommand = new ConfirmPairingCommand(screenDeviceConfig, device, PAIRING_APP_ID, pin);
        // Read at send time, so it must already hold the token from startPairing.
        confirmPairingCommand.pairingToken = this.pairingToken;
        confirmPairingCommand.setRetries(3).setTimeout(8000).execute(callback);
    }

    /**
     * Map entries are URL-encoded into a query string, for example {name=a b} becomes
     * "name=a%20b". A null map sends an empty string. Entry order follows HashMap iteration, not
     * insertion.
     */
    public void sendWithQueryParams(HashMap<String, String> map, Boolean screenInstall, ICommandCallback<Boolean> callback) {
        LaunchAppCommand2 launchAppCommand = new LaunchAppCommand2(screenDeviceConfig, device, PAIRING_APP_ID, screenInstall);
        String queryParams = "";
        if (map != null) {
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            Uri uri = builder.build();
            if (uri != null) {
                queryParams = uri.getEncodedQuery();
            }
        }

        launchAppCommand.queryParams = queryParams;
        launchAppCommand.setRetries(3).setTimeout(8000).execute(callback);
    }
}
