/*
 * Talks to a Sony device's control endpoints, each URL built from deviceInfo.controlUrl plus a
 * fixed suffix. Most requests are Command objects given host as nickname, the shared authCookie
 * and a per-kind retry count. A pairing check or confirmation stores the cookie its request
 * returns, and a paired result starts a chain that enables Wake-on-LAN and then fetches the MAC
 * address. Terminating apps posts a fixed IRCC SOAP envelope and fails at once while no cookie is
 * held.
 */
package com.yourcompany.internal;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SonyDeviceClient {

    public static final String logTag = "dc";

    /**
     * Retry counts passed to setRetries for each kind of request; terminateApps passes its own
     * literal 3 instead.
     */
    public final int checkRetries = 3;
    public final int confirmRetries = 3;
    public final int accessRetries = 3;
    public final int appRetries = 2;
    public final int avRetries = 2;
    public final int systemRetries = 2;
    public final int wolRetries = 2;

    // SOAP envelope for an IRCC remote-control command
    public final String soapEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>AAAAAQAAAAEAAABgAw==</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>";
    /**
     * Supplies controlUrl to every URL method, and macAddress, which fetchMacAddress may overwrite
     * and persist.
     */
    public SsdpInstance2 deviceInfo;
    public String host;
    /**
     * Null until a pairing check or confirmation succeeds, then replaced by that request's cookie
     * and read by later commands and buildHeaders.
     */
    public String authCookie;

    public SonyDeviceClient(String host, SsdpInstance2 deviceInfo) {
        this.host = host;
        this.deviceInfo = deviceInfo;
        this.authCookie = null;
    }

    /**
     * On success the request's cookie replaces authCookie even when the device is not paired, and
     * a paired result starts enableWol before the caller is told. On failure authCookie keeps its
     * old value.
     */
    public void checkPairing(final ICommandCallback<Boolean> callback) {
        Logger.v(logTag, "In cmdCheckPairing ...");

        final AuthCookieRequest request = new AuthCookieRequest();
        request.setNickname(this.host)
                .setCookie(authCookie)
                .setUrl(this.accessControlUrl());
        request.setRetries(this.checkRetries)
                .execute(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isAuthComplete) {
                        Logger.v(logTag, "Check pairing onSuccess() isPaired = " + isAuthComplete);

                        authCookie = request.cookie;
                        if (isAuthComplete) {
                            enableWol();
                        }

                        callback.onSuccess(isAuthComplete);
                    }

                    @Override
                    public void onFailure(BelsarioError e) {
                        Logger.v(logTag, "Check pairing onFailure()");
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * Same flow as checkPairing, but the PIN goes to ConfirmPairingCommand2 and confirmRetries is
     * used.
     */
    public void confirmPairing(String pinCode, final ICommandCallback<Boolean> callback) {
        final ConfirmPairingCommand2 request = new ConfirmPairingCommand2(pinCode);
        request.setNickname(this.host)
                .setCookie(authCookie)
                .setUrl(this.accessControlUrl());
        request.setRetries(this.confirmRetries)
                .execute(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isAuthComplete) {
                        Logger.v(logTag, "Confirm pairing onSuccess() isPaired = " + isAuthComplete);

                        authCookie = request.cookie;
                        if (isAuthComplete) {
                            enableWol();
                        }

                        callback.onSuccess(isAuthComplete);
                    }

                    @Override
                    public void onFailure(BelsarioError e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * Reports true at once on the calling thread, without contacting the device.
     */
    public void alwaysSucceed(final ICommandCallback<Boolean> cb) {
        cb.onSuccess(true);
    }

    /**
     * Outcome of the AvContentCommand goes straight to cb.
     */
    public void runAvContentCommand(final ICommandCallback<Boolean> cb) {
        final AvContentCommand command = new AvContentCommand();
        command.setNickname(this.host)
                .setCookie(this.authCookie)
                .setUrl(this.avContentUrl());
        command.setRetries(this.avRetries)
                .execute(cb);
    }

    public void runAppControlCommand(final Map<String, String> args, final ICommandCallback<Boolean> cb) {
        final SetActiveAppCommand command = new SetActiveAppCommand();
        command.setNickname(this.host)
                .setCookie(this.authCookie)
                .setUrl(this.appControlUrl());
        command.setRetries(this.appRetries)
                .execute(cb);
    }

    /**
     * The command is given no nickname, cookie or URL; its action reads authCookie and ircUrl from
     * this client when it runs.
     */
    public void terminateApps(final ICommandCallback<Boolean> callback) {
        final TerminateAppsCommand command = new TerminateAppsCommand();
        command.setRetries(3).execute(callback);
    }

    /**
     * WolEnableCallback fetches the MAC address once enabling succeeds and MacAddressCallback logs
     * the result, so no caller learns how the chain ends.
     */
    public final void enableWol() {
        this.sendEnableWol(new WolEnableCallback(this));
    }

    public final void sendEnableWol(final ICommandCallback<Boolean> callback) {
        Logger.v(logTag, "Enabling WOL ...");
        final WakeOnLanCommand command = new WakeOnLanCommand();
        command.setNickname(this.host)
                .setCookie(this.authCookie)
                .setUrl(this.systemUrl());
        command.setRetries(this.systemRetries)
                .execute(callback);
    }

    /**
     * A non-null address that differs from the stored one, compared ignoring case, replaces
     * deviceInfo.macAddress and is saved through DeviceRegistry. The same address in other case,
     * or null, leaves storage untouched. The callback gets true either way, so success does not
     * mean an address was found.
     */
    public final void fetchMacAddress(final ICommandCallback<Boolean> callback) {
        Logger.v(logTag, "Getting MAC address for WOL ...");
        final MacAddressRequest request = new MacAddressRequest();
        request.setNickname(this.host)
                .setCookie(this.authCookie)
                .setUrl(this.systemUrl());
        request.setRetries(this.systemRetries)
                .execute(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        String mac = request.getMacAddress();
                        if (mac != null && !mac.equalsIgnoreCase(deviceInfo.macAddress)) {
                            Logger.v(logTag, "Updating and saving to storage MAC address for WOL=" + mac);
                            deviceInfo.macAddress = mac;
                            DeviceRegistry.saveToStorage();
                        }
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFailure(BelsarioError e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * Each URL method appends a fixed path with no separator check: a controlUrl of C gives
     * C/accessControl, and a null controlUrl gives the text null/accessControl.
     */
    public final String accessControlUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.deviceInfo.controlUrl)
                .append("/accessControl");

        return builder.toString();
    }

    public final String systemUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.deviceInfo.controlUrl)
                .append("/system");

        return builder.toString();
    }

    public final String appControlUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.deviceInfo.controlUrl)
                .append("/appControl");

        return builder.toString();
    }

    public final String ircUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.deviceInfo.controlUrl)
                .append("/IRCC");

        return builder.toString();
    }

    public final String avContentUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.deviceInfo.controlUrl)
                .append("/avContent");

        return builder.toString();
    }

    /**
     * Builds a new map on each call. SOAPACTION names the X_SendIRCC action that the envelope body
     * invokes, and the cookie value may be null, which is why TerminateAppsCommand checks it
     * first.
     */
    public final HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", this.authCookie);
        String soapActionStr = "urn:schemas-sony-com:service:IRCC:1#X_SendIRCC";
        headers.put("SOAPACTION", soapActionStr);

        return headers;
    }

    /**
     * Bound to the enclosing client through device, so it sees authCookie and the URLs as they are
     * when action runs, not when it is built.
     */
    public class TerminateAppsCommand extends Command<Boolean> {
        public final SonyDeviceClient device;

        public TerminateAppsCommand() {
            super();
            this.device = SonyDeviceClient.this;

        }

        @Override
        public void action(final ICommandCallback<Boolean> callback) {

            Logger.d(this.LOG_TAG, "In cmdTerminateAppsWithIRCC");

            // Fails without any network call while no pairing has stored a cookie.
            if (this.device.authCookie == null) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Null auth cookie"));
                return;
            }

            Logger.v(this.LOG_TAG, "Cookie set");

            HashMap<String, String> headers = this.device.buildHeaders();

            AsyncHttp.getInstance().postXML(this.device.ircUrl(), headers, soapEnvelope, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                    String bodyStr = null;

                    if (responseBody != null) {
                        bodyStr = new String(responseBody);
                    }

                    Logger.v(TerminateAppsCommand.this.LOG_TAG, "status code = " + statusCode);

                    if (headers != null) {
                        for(Header header : headers) {
                            Logger.v(TerminateAppsCommand.this.LOG_TAG, "header name=" + header.getName() + " value=" + header.getValue());
                        }
                    }

                    if (responseBody != null) {
                        Logger.v(TerminateAppsCommand.this.LOG_TAG, "bytes = " + bodyStr);
                    }

                    // Only status 200 counts as success; any other status reaching this handler
                    // becomes a GENERIC_ERROR failure.
                    if (statusCode == 200) {
                        callback.onSuccess(true);
                    } else {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unkown error"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Logger.v(TerminateAppsCommand.this.LOG_TAG, "status code = " + statusCode);

                    if (headers != null) {
                        for(Header header : headers) {
                            Logger.v(TerminateAppsCommand.this.LOG_TAG, "header name=" + header.getName() + " value=" + header.getValue());
                        }
                    }

                    if (errorResponse != null) {
                        String bodyStr = new String(errorResponse);
                        Logger.v(TerminateAppsCommand.this.LOG_TAG, "bytes = " + bodyStr);
                    }

                    // Passes on the exception's localized message, or a fixed text when no
                    // exception is given.
                    callback.onFailure(BelsarioError.newError(
                            "GENERIC_ERROR", e != null ? e.getLocalizedMessage() : "Unknown POST error"));
                }
            });
        }
    }
}
