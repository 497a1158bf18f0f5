/*
 * Drives an app on a networked device through its HTTP and WebSocket service. Every URL comes from
 * device.serviceURL. App state is read with an HTTP GET and mapped to AppStatus, and the app store
 * is opened with an HTTP PUT. Launches are queued as commands on a CommandSocket opened to the
 * control channel. fetchAppState is the shared parser behind checkAppInstalled, isAppRunning and
 * isWebAppRunning, and each of them narrows an AppStatus to a Boolean for its caller. Results come
 * back asynchronously through ICommandCallback onSuccess or onFailure.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Handles App Launch
 */
public class AppLauncher implements AppStatusChecker {

    public static final String TAG = "r7";

    public String appId;
    public SamsungMsfInstance device;
    public AppInstallPoller webAppHelper;
    public CommandSocket commandQueue;

    public AppLauncher(String appId, SamsungMsfInstance device) {
        this.appId = appId;
        this.device = device;
        // device must already be assigned here, because getControlChannelUri reads
        // device.serviceURL; reversing these assignments would throw a NullPointerException.
        this.commandQueue = new CommandSocket(getControlChannelUri(), null);

        // The poller is handed this launcher, whose appId, device and command socket are all set
        // by this point.
        this.webAppHelper = new AppInstallPoller(this);
    }

    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "In cmdLaunchAppStore. URL = " + getAppUrl(appId));
        // Sends a PUT to the app's URL with the command set to 3 retries; the Boolean comes from
        // the reply rules in LaunchAppStoreCommand.
        new LaunchAppStoreCommand(getAppUrl(appId)).setRetries(3).execute(callback);
    }


    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        // A 404 or a reply without a running key maps to NOT_AVAILABLE and reports false. RUNNING
        // and STOPPED both mean the app exists and report true. Transport and parse errors pass
        // through to onFailure.
        fetchAppState(getAppUrl(appId), new ICommandCallback<AppStatus>() {

            @Override
            public void onSuccess(final AppStatus result) {
                if (AppStatus.NOT_AVAILABLE == result) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }


    @Override
    public String getStatusMethod() {
        // The status key is the app id unchanged.
        return appId;
    }

    public void queryWebAppState(ICommandCallback<Boolean> callback) {
        // Delegates to the poller built in the constructor.
        webAppHelper.pollForAppInstall(callback);
    }


    /**
     * Launch the native app
     */
    public void launchApp(final HashMap<String, String> appArgs, final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Invoking CommandLaunchApp ...");
        LaunchWebAppCommand cmd = null;
        // Both launch methods only enqueue. The command carries the callback to the
        // control-channel socket and is answered from there, not here. This one queues
        // LaunchWebAppCommand.
        cmd = new LaunchWebAppCommand(appId, appArgs, callback);
        commandQueue.addCommand(cmd);
    }


    /**
     * Launch Web App
     */
    public void launchWebApp(final HashMap<String, String> appArgs, final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
        LaunchWebAppCommand3 cmd = null;
        // Same path as launchApp, but it queues LaunchWebAppCommand3 with the same app id,
        // arguments and callback.
        cmd = new LaunchWebAppCommand3(appId, appArgs, callback);
        commandQueue.addCommand(cmd);
    }

    /**
     * Check if web app is running
     */
    public void isWebAppRunning(final ICommandCallback<Boolean> callback) {
        // Queries the shared web application URL rather than the per-app URL. Only RUNNING gives
        // true, so STOPPED and NOT_AVAILABLE both give false.
        fetchAppState(getWebAppUrl(), new ICommandCallback<AppStatus>() {

            @Override
            public void onSuccess(final AppStatus result) {
                if (AppStatus.RUNNING == result) {
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(final BelsarioError error) {
                callback.onFailure(error);
            }

        });

    }


    /**
     * Check if app is running
     */
    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        // Only RUNNING gives true. A stopped app, an unrecognised reply or a 404 all give false,
        // and only transport or parse errors reach onFailure.
        fetchAppState(getAppUrl(appId), new ICommandCallback<AppStatus>() {

            @Override
            public void onSuccess(final AppStatus result) {
                if (AppStatus.RUNNING == result) {
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(final BelsarioError error) {
                callback.onFailure(error);
            }

        });

    }


    public void runCommand(@NonNull WsMetricsListener metricsListener) {
        // Only installs the listener on the command socket; no command is queued or sent.
        commandQueue.setMetricsReporter(metricsListener);
    }



    /******************************************************************************
     *
     * Internal Helper functions for HTTP commands
     *
     *****************************************************************************/

    /**
     * Fetches the app state from the given URL
     */
    public final void fetchAppState(final String url,
                          final ICommandCallback<AppStatus> callback) {

        AsyncHttp.getInstance().get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Logger.v(TAG, "Got response for GET on URL =" + url + " resp=" + response);

                JSONObject respJson;

                try {
                    // A body that is not a JSON object throws here, reaches the catch below and
                    // becomes onFailure rather than NOT_AVAILABLE.
                    respJson = new JSONObject(response);



                    if (respJson.has("running")) {
                        Logger.v(TAG, "Found key=running in response");

                        boolean running = respJson.optBoolean("running");
                        // optBoolean gives false for a missing key, so both flags must be present
                        // and true. For example, {"running":true,"visible":false} and
                        // {"running":true} both yield STOPPED.
                        boolean visible = respJson.optBoolean("visible");

                        if (running && visible) {
                            Logger.v(TAG, "Found running=true in response");
                            callback.onSuccess(AppStatus.RUNNING);
                            return;
                        }

                        Logger.v(TAG, "Found running=false in response");
                        callback.onSuccess(AppStatus.STOPPED);
                        return;

                    } else {
                        // A valid JSON object without a running key, such as {}, counts as not
                        // available rather than as an error.
                        Logger.e(TAG, "Got unexpected app state response from mVideoURL=" + url + " json= " + respJson.toString());
                        // default response when unknown
                        callback.onSuccess(AppStatus.NOT_AVAILABLE);
                    }


                } catch (Exception e) {
                    Logger.v(TAG, "Got JSON error in parsing response=" + response);
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Error parsing MSF app state JSON response"));
                    return;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Logger.v(TAG, "Got onFailure from async http");

                // 404 is the one HTTP failure treated as an answer: it reports NOT_AVAILABLE
                // through onSuccess, which checkAppInstalled turns into false.
                if (statusCode == 404) {
                    Logger.v(TAG, "Returning app not available");
                    callback.onSuccess(AppStatus.NOT_AVAILABLE);
                    return;
                } else {
                    // Every other status, including network errors, reports a generic error that
                    // carries the throwable's message when there is one.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            error != null ? error.getLocalizedMessage() : "Unknown MSF error getting app install state"));
                }

            }

        });
    }



    public final String getBaseUrl() {
        String baseUrl;
        baseUrl = this.device.serviceURL;
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    public final String getWebSocketBaseUrl() {
        String baseUrl;
        baseUrl = this.device.serviceURL.replaceFirst("http://", "ws://");
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        return baseUrl;
    }

    public final URI getControlChannelUri() {
        // URI.create throws IllegalArgumentException when the result is not a valid URI, and that
        // would surface from the constructor.
        return URI.create(getWebSocketBaseUrl() + "channels/tv.belsario.control");
    }

    public final String getWebAppUrl() {
        return getBaseUrl() + "webapplication/";
    }

    public final String getAppUrl(String applicationId) {
        return getBaseUrl() + "applications/" + applicationId + "/";
    }



    /******************************************************************************
     *
     *
     * LAUNCH APP STORE COMMAND
     *
     * {@see launchAppStore}
     *
     ******************************************************************************/


    public class LaunchAppStoreCommand extends Command<Boolean> {

        public String appUrl;

        public LaunchAppStoreCommand(String appUrl) {
            this.appUrl = appUrl;
        }

        @Override
        public void action(final ICommandCallback<Boolean> callback) {

            // The PUT goes to the same per-app URL that fetchAppState reads, and the reply is
            // turned into a Boolean as traced below.
            AsyncHttp.getInstance().put(appUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String response = new String(responseBody);
                    Logger.v(LOG_TAG, "Got response for PUT on URL = " + appUrl
                            + " response = " + response);

                    JSONObject respJson = null;
                    boolean viaJson = false;

                    // try JSON parsing first
                    try {
                        // A body that is not a JSON object leaves respJson null, which selects the
                        // plain-text branch below.
                        respJson = new JSONObject(response);
                    } catch (JSONException e) {
                        Logger.v(LOG_TAG, "Unable to coerce response to JSONObject");
                    }

                    if (respJson == null) {
                        try {
                            // Plain text counts as success if it contains "true" in any case.
                            // "True" or "launched: TRUE" give true, while "false" or an empty body
                            // give false.
                            Boolean storeResp = response.toLowerCase().contains("true");
                            Logger.v(LOG_TAG, "App Store launched: " + storeResp);
                            callback.onSuccess(storeResp);
                            return;
                        } catch (Exception e) {
                            viaJson = true;
                        }
                    } else {
                        try {
                            // In a JSON reply only the ok key counts. An ok value whose text
                            // equals "true", ignoring case, gives true and any other ok value
                            // gives false. A reply without ok, such as {}, also gives false.
                            if (respJson.has("ok")) {
                                Logger.v(LOG_TAG, "Found key=ok in response");
                                if (respJson.getString("ok").equalsIgnoreCase("true")) {
                                    Logger.v(LOG_TAG, "App Store launched: ok=true in response");
                                    callback.onSuccess(true);
                                    return;
                                } else {
                                    Logger.v(LOG_TAG, "App Store launched: ok=false in response");
                                    callback.onSuccess(false);
                                    return;
                                }
                            }
                            callback.onSuccess(false);
                            return;

                        } catch (Exception e) {
                            // Any exception while reading ok sets the flag that sends onFailure
                            // below instead of a Boolean.
                            viaJson = true;
                        }
                    }

                    // Reached only after an exception in either branch, since every other path has
                    // already returned.
                    if (viaJson) {
                        Logger.v(LOG_TAG, "Got JSON error in parsing response=" + response);
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                                "Error parsing MSF launch app store JSON response"));
                        return;
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Logger.v(LOG_TAG, "Got failure on LaunchAppStore command");

                    // Unlike fetchAppState, every HTTP failure here, 404 included, is reported as
                    // an error.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            error != null ? error.getLocalizedMessage() : "Unknown MSF error launching app store"));

                }
            });
        }
    }
}
