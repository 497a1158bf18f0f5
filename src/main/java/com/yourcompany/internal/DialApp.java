package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * One DIAL app on one device. Every CheckAvailabilityCommand rewrites appStatus, appStoreUrl and
 * lastStateUpdate, and the public checks answer by reading these fields after it completes, not
 * from the command's result.
 */
public class DialApp {

    public static final String TAG = "q2";
    
    // Members
    public String appName;
    public SsdpInstance2 platformHandler;

    // how long the cached app state is considered fresh
    public final long cacheTimeoutMs = 2000; // 2 seconds    
    // cache the app availability results, so then don't get overloaded
    public AppStatus appStatus;
    // What we extract on a <installable> status, to later launch it
    public String appStoreUrl;

    // number of retries for commands
    public final int RETRIES = 3;
    
    // Last update time
    public long lastStateUpdate = -1;

    /**
     * Constructs a DIAL app.
     *
     * @param appName         The DIAL name of the app that this object controls.
     * @param platformHandler The platform handler for the device hosting this app.
     */
    public DialApp(String appName, SsdpInstance2 platformHandler) {
        this.appName = appName;
        this.platformHandler = platformHandler;
        // Starts as INVALID with no store URL, so openAppStore refuses until a check reports
        // INSTALLABLE.
        appStatus = AppStatus.INVALID;
        appStoreUrl = null;
    }

    /**
     * Checks if this app is available on the DIAL device, using the cached state when fresh.
     * 
     * @param callback The callback to be called with whether the app is available.
     */
    public void checkAppAvailable(ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdIsAppAvailable invoked");

        checkAppAvailable(false /* don't bypass cache */, callback);
    }

    /**
     * Checks if this app is available on the DIAL device.
     *
     * @param skipCache Skip the cache and always do a live check
     * @param callback The callback to be called with whether the app is available.
     */
    public void checkAppAvailable(boolean skipCache, ICommandCallback<Boolean> callback) {
        final ICommandCallback<Boolean> finalCallback = callback;

        // When the cache is fresh and not skipped, no request is sent.
        if (skipCache || !isCacheFresh()) {
            (new CheckAvailabilityCommand()).setRetries(RETRIES).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // The command's Boolean is ignored and the answer comes from appStatus, so a
                    // 404, recorded as INVALID, reaches the caller as onSuccess(false), not as a
                    // failure.
                    checkCachedAvailability(finalCallback);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    finalCallback.onFailure(error);
                }
            });
        } else {
            checkCachedAvailability(finalCallback);
        }
    }

    /**
     * Reports from the cached state whether the app is available (running or stopped).
     *
     * @param callback The callback to be called with whether the app is available.
     */
    @VisibleForTesting
    public void checkCachedAvailability(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdIsAppAvailable FROM CACHE invoked");
        // INSTALLABLE counts as unavailable; only RUNNING or STOPPED mean present.
        if (AppStatus.RUNNING == appStatus || AppStatus.STOPPED == appStatus) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * Opens the app store page for this app, refreshing the cached app state first if it is stale.
     *
     * @param callback The callback to be called based on the success or failure of the launch.
     */
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // A stale cache is refreshed first so appStoreUrl matches the current state.
        if (!isCacheFresh()) {
            final ICommandCallback<Boolean> finalCallback = callback;
            (new CheckAvailabilityCommand()).setRetries(RETRIES).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    openAppStore(finalCallback);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    finalCallback.onFailure(error);
                }
            });
        } else {
            Logger.v(TAG, "cmdLaunchAppStore - responding from cache");
            openAppStore(callback);
        }
    }

    /**
     * Needs both INSTALLABLE and a store URL; any other state reports GENERIC_ERROR without
     * sending a request.
     */
    @VisibleForTesting
    public void openAppStore(ICommandCallback<Boolean> callback) {
        // Open the app store only if it's in the right state
        if (AppStatus.INSTALLABLE == appStatus && appStoreUrl != null) {
            (new OpenStoreCommand()).setRetries(RETRIES).execute(callback);
        } else {
            Logger.v(TAG, "Launch app store called when app is in invalid state = " + appStatus.toString());
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid DIAL state"));
        }
    }

    /**
     * Polls every second for the presence of the installed app until it is available
     * or the poll limit is reached.
     *
     * @param callback The callback to be called based on the success or failure of polling for the app.
     */
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdPollAppInstalled invoked");
        // Each call starts its own Timer; it stops only when PollCallback sees the app or PollTask
        // reaches its limit.
        Timer timer = new Timer();
        TimerTask checkInstalledApp = new PollTask(timer, callback);
        // The first poll runs at once, then one every 1000 ms. With maxPolls 180, failure is
        // posted after the 181st unsuccessful poll, about three minutes in.
        timer.scheduleAtFixedRate(checkInstalledApp, 0, 1000);
    }

    /**
     * Checks if this intended app is running.
     *
     * @param callback The callback to be called with whether the app is running.
     */
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        if (!isCacheFresh()) {
            final ICommandCallback<Boolean> finalCallback = callback;
            (new CheckAvailabilityCommand()).setRetries(RETRIES).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    checkRunningFromCache(finalCallback);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    finalCallback.onFailure(error);
                }
            });
        } else {
            checkRunningFromCache(callback);
        }
    }

    @VisibleForTesting
    public void checkRunningFromCache(ICommandCallback<Boolean> callback) {
        if (AppStatus.RUNNING == appStatus) {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * Sends the HTTP request to open the app on the DIAL device.
     *
     * @param queryParams The parameters to be attached as query params to the DIAL http request.
     * @param callback    The callback to be called based on the success or failure of launching the app.
     */
    public void launchApp(Map<String, String> queryParams, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "cmdLaunchApp invoked");

        Command<Boolean> cmd = new DialLaunchCommand(appName, getBaseUrl(), queryParams);

        // Timeout 60000 ms and 20 retries, far more than the 3 retries of the availability checks.
        cmd.setTimeout(60000).setRetries(20);

        cmd.execute(callback);
    }

    /**
     * Closes the app running on the DIAL device.
     *
     * @param callback The callback being called based on the success or failure of the close operation.
     */
    public void stopApp(final ICommandCallback<Boolean> callback) {
        String url = getBaseUrl() + appName + "/run"; // closes the app

        AsyncHttp.getInstance().delete(url,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only 200 counts as closed; other success codes give onSuccess(false)
                        // rather than onFailure.
                        if (HttpURLConnection.HTTP_OK == statusCode) {
                            Logger.d(TAG, "DIAL launch succeeded");
                            callback.onSuccess(true);
                        } else {
                            callback.onSuccess(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Logger.d(TAG, "DIAL launch failed");
                        String error = e != null ? e.getLocalizedMessage() : "unknown";
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial command close app error: " + error));                    }
                });

    }

    //
    // Cache helpers
    //

    /**
     * Are cached values fresh?
     */
    public final boolean isCacheFresh() {
        // lastStateUpdate starts at -1, so the cache is stale until a check records a state.
        // Example: updated at t, fresh through t + 2000 ms, stale from t + 2001.
        if (System.currentTimeMillis() - lastStateUpdate > cacheTimeoutMs) {
            return false;
        }
        return true;
    }

    /**
     * Called only when a check ends with a definite state, including INVALID.
     */
    public final void markStateUpdated () {
        Logger.v(TAG, "AppState updated");
        lastStateUpdate = System.currentTimeMillis();
    }

    /**
     * Returns the control url of the platform with a trailing "/".
     *
     * @return The base url endpoint for the DIAL platform.
     */
    public final String getBaseUrl() {
        // Check that the last character equals "/"
        String baseUrl = platformHandler.controlUrl;
        // Example: a controlUrl of "x/apps" becomes "x/apps/", and one already ending in "/" is
        // unchanged, so appName can be appended directly.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return baseUrl;
    }

    /**
     * The polling task.
     */
    public final class PollTask extends TimerTask {
        public int maxPolls = 180;
        public int pollCount = 0;
        public ICommandCallback<Boolean> callback;
        public Timer timer;

        public PollTask(Timer timer, ICommandCallback<Boolean> callback) {
            this.callback = callback;
            this.timer = timer;
        }

        @Override
        public void run() {
            // Always skips the cache, so every tick sends a request; the outcome arrives through
            // PollCallback.
            checkAppAvailable(true, new PollCallback.ForDialApp(this));
        }

        public final void onPollFailed() {
            // Pre-increment counts this failure, so the limit trips when pollCount reaches 181.
            if (++pollCount > maxPolls) {

                // Cancel timer
                timer.cancel();

                // Post failure result to the caller
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread, as the success notification is.
                        callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT",
                                "Timed out polling for DIAL installed app availability"));
                    }
                });
            } else {
                Logger.d(TAG,
                        "Polling for app with id = " + appName +
                                "; retry = " + pollCount + " prev call failed");
            }
        }
    }

    /**
     * A DIAL command to open the app store page for the app
     */
    public class OpenStoreCommand extends Command<Boolean> {

        // empty constructor
        public OpenStoreCommand() {
        }

        @Override
        public void action(final ICommandCallback<Boolean> callback) {

            Logger.v(LOG_TAG, "Launch app store page for app " + appName);
            Logger.v(LOG_TAG, "App store URL = " + appStoreUrl);

            // Make an HTTP GET at this url
            AsyncHttp.getInstance().get(appStoreUrl,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only 200 means the store page opened; other success codes give
                        // onSuccess(false).
                        if (HttpURLConnection.HTTP_OK == statusCode) {
                            callback.onSuccess(true);
                        } else {
                            callback.onSuccess(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        String errMsg = e != null ? e.getLocalizedMessage() : "Unknown DIAL Launch app error";
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errMsg));
                    }
                });
        }
    }

    /**
     * A DIAL command to check for app availability. Every completed check refreshes this DialApp's
     * appState
     */
    public class CheckAvailabilityCommand extends Command<Boolean> {

        // empty constructor
        public CheckAvailabilityCommand() {
        }

        @Override
        public void action(final ICommandCallback<Boolean> callback) {

            // make HTTP Get
            final StateXmlHandler stateHandler = new StateXmlHandler(appName);
            String url = getBaseUrl() + appName;

            // Mark app status as INVALID until we know better
            appStatus = AppStatus.INVALID;
            // Cleared before the request, so any outcome that records no state leaves the app
            // unavailable and the store unopenable.
            appStoreUrl = null;

            Logger.v(LOG_TAG, "Checking for availability of app with name " + appName);
            Logger.v(LOG_TAG, "DIAL URL = " + url);

            // Make an HTTP GET at this url
            AsyncHttp.getInstance().get(url,
                new AsyncXMLHttpResponseHandler<StateXmlHandler>(stateHandler) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers) {

                        // Check status code and that the found flag is true
                        if (HttpURLConnection.HTTP_OK == statusCode && stateHandler.found) {

                            Logger.v(LOG_TAG, "App with DIAL name " + appName + " found in state " + stateHandler.state.toString());

                            // We have values of the appState
                            if (AppStatus.INVALID == stateHandler.state) {

                                // Invalid state: record it and report failure
                                appStatus = AppStatus.INVALID;
                                // The time is recorded even for INVALID, so repeated calls within
                                // 2 s are answered from the cache.
                                markStateUpdated();
                                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid state"));

                            } else if (AppStatus.RUNNING == stateHandler.state ||
                                    AppStatus.STOPPED == stateHandler.state) {

                                // We are good, carry on
                                appStatus = stateHandler.state;
                                markStateUpdated();
                                callback.onSuccess(true);

                            } else if (AppStatus.INSTALLABLE == stateHandler.state) {

                                // We are good, carry on
                                appStatus = stateHandler.state;
                                // The store URL is kept only for INSTALLABLE; openAppStore depends
                                // on it.
                                appStoreUrl = stateHandler.installableUrl;
                                markStateUpdated();
                                callback.onSuccess(true);

                            }
                        } else {
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                                    "Unknown HTTP success code: " + statusCode));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e) {
                        // If the error is 404 Not found, then we need to mark this app as "not installed" but
                        // valid - thus return success.
                        if (HttpURLConnection.HTTP_NOT_FOUND == statusCode) {
                            Logger.v(LOG_TAG, "cmdIsAppRunning returned 404 app not installed");
                            // Recorded as INVALID with a fresh timestamp, so both cache readers
                            // answer false.
                            appStatus = AppStatus.INVALID;
                            markStateUpdated();
                            callback.onSuccess(true);
                        } else {
                            // Example: status 500 with a null throwable gives "500 enull".
                            String error = statusCode + " e";
                            error += (e == null) ? "null" : e.toString();
                            Logger.v(LOG_TAG, "cmdIsAppAvailable failed with statuscode=" + error);
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", error));
                        }
                    }
                });
        }
    }
}
