/*
 * Issues ECP commands to a device over HTTP, using the SsdpInstance2's controlUrl as the base of
 * every request URL. Install, launch and store calls go through retrying Command objects, while
 * keypresses are posted directly with AsyncHttp. Running-state checks are handed to an
 * AppInstallPoller that receives this object as its AppStatusChecker. The value stored in host is
 * passed as the appId of the launch and store commands and is returned by getStatusMethod.
 */
package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpCommands implements AppStatusChecker {

    public static final String TAG = "b4";

    public static final String QUERY_APPS_PATH = "query/apps";
    public static final String LAUNCH_PATH = "launch/";
    public static final String LAUNCH_CONTENT_PATH = "launch/11?contentID=";
    public static final String KEYPRESS_PATH = "keypress/";
    public static final String KEYPRESS_HOME_PATH = "keypress/home";
    public static final String KEYPRESS_SELECT_PATH = "keypress/select";
    public static final String KEYPRESS_LIT_Z_PATH = "keypress/Lit_z";

    public String host;

    @VisibleForTesting
    public HashMap<CommandRequest, String> keyNames;

    public SsdpInstance2 ecpClient;
    public AppInstallPoller appStatusChecker;

    public EcpCommands(String host, SsdpInstance2 ecpClient) {
        this.host = host;
        this.ecpClient = ecpClient;
        // The poller receives this instance through the AppStatusChecker interface that
        // checkAppInstalled and getStatusMethod implement.
        appStatusChecker = new AppInstallPoller(this);
        // Maps each supported CommandRequest to the key name put after keypress/ in the URL; a key
        // missing here is never sent.
        keyNames = new HashMap<>();
        keyNames.put(CommandRequest.KEY_CODE_HOME, "Home");
        keyNames.put(CommandRequest.KEY_CODE_REV, "Rev");
        keyNames.put(CommandRequest.KEY_CODE_FWD, "Fwd");
        keyNames.put(CommandRequest.KEY_CODE_PLAY, "Play");
        keyNames.put(CommandRequest.KEY_CODE_SELECT, "Select");
        keyNames.put(CommandRequest.KEY_CODE_LEFT, "Left");
        keyNames.put(CommandRequest.KEY_CODE_RIGHT, "Right");
        keyNames.put(CommandRequest.KEY_CODE_DOWN, "Down");
        keyNames.put(CommandRequest.KEY_CODE_UP, "Up");
        keyNames.put(CommandRequest.KEY_CODE_BACK, "Back");
        keyNames.put(CommandRequest.KEY_CODE_INSTANT_REPLAY, "InstantReplay");
        keyNames.put(CommandRequest.KEY_CODE_INFO, "Info");
        keyNames.put(CommandRequest.KEY_CODE_BACKSPACE, "Backspace");
        keyNames.put(CommandRequest.KEY_CODE_SEARCH, "Search");
        keyNames.put(CommandRequest.KEY_CODE_ENTER, "Enter");
        keyNames.put(CommandRequest.KEY_CODE_LITERAL, "Lit_*");
        keyNames.put(CommandRequest.KEY_CODE_0, "Lit_0");
        keyNames.put(CommandRequest.KEY_CODE_1, "Lit_1");
        keyNames.put(CommandRequest.KEY_CODE_2, "Lit_2");
        keyNames.put(CommandRequest.KEY_CODE_3, "Lit_3");
        keyNames.put(CommandRequest.KEY_CODE_4, "Lit_4");
        keyNames.put(CommandRequest.KEY_CODE_5, "Lit_5");
        keyNames.put(CommandRequest.KEY_CODE_6, "Lit_6");
        keyNames.put(CommandRequest.KEY_CODE_7, "Lit_7");
        keyNames.put(CommandRequest.KEY_CODE_8, "Lit_8");
        keyNames.put(CommandRequest.KEY_CODE_9, "Lit_9");
    }

    public void checkInstalled(ICommandCallback<Boolean> callback) {

        Command cmd = new DeviceInfoCommand(ecpClient);
        // Device info query, with setRetries(2) and the Command's default timeout.
        cmd.setRetries(2).execute(callback);

    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdIsAppAvailable invoked");

        Command cmd = new AppInstallCheckCommand(ecpClient, host);
        // The install check gets setRetries(6) with a 60000 ms timeout, more patience than the
        // device info query above.
        cmd.setRetries(6).setTimeout(60000L).execute(callback);

    }

    @Override
    public String getStatusMethod() {
        return this.host;
    }

    public void isAppRunning(ICommandCallback<Boolean> callback) {
        // Running state is not queried directly here; the poller answers through the same
        // callback.
        appStatusChecker.pollForAppInstall(callback);
    }

    public void launchApp(Map<String, String> params, ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdLaunchApp invoked");

        String url = ecpClient.controlUrl;
        Command cmd = new LaunchAppCommand(host, url, params);
        // Launch has the most retries of any command here, 20, with the same 60000 ms timeout;
        // host is passed as appId, so the request goes to controlUrl + "launch/" + host plus any
        // params.
        cmd.setRetries(20).setTimeout(60000L).execute(callback);

    }

    public void launchAppStore(ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdLaunchAppStore invoked");

        String url = ecpClient.controlUrl;
        // host again fills appId, giving controlUrl + "launch/11?contentID=" + host.
        Command cmd = new LaunchAppStoreCommand(host, url);
        cmd.setRetries(6).setTimeout(60000L).execute(callback);

    }

    public void sendKey(CommandRequest key, ICommandCallback<Boolean> callback) {

        String val;
        // An unmapped or null key is dropped: no request is made and the callback is never
        // invoked, so callers must not wait on it for such keys.
        if ((val = keyNames.get(key)) != null) {
            postKeypress(val, callback);
        }
    }

    public void postKeypress(String key, final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "sendKey with key = " + key);

        String keyBaseUrl = ecpClient.controlUrl;
        // Example: key "Select" gives controlUrl + "keypress/Select"; the key is appended without
        // URL encoding.
        String url =  keyBaseUrl + "keypress/" + key;
        AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Any success response other than 200, such as 204, is reported as false rather
                // than as a failure.
                if (statusCode == 200) {
                    if (callback != null) {
                        callback.onSuccess(Boolean.TRUE);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(Boolean.FALSE);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // A null callback makes both outcomes no-ops; the error text falls back to a fixed
                // message when no Throwable is given.
                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            (error != null) ? error.getLocalizedMessage() :
                                    "Unknown ECP error launching app store"));
                }
            }
        });
    }

    public void sendLitZ(ICommandCallback<Boolean> callback) {
        // Posts the literal key name directly, bypassing keyNames.
        postKeypress("Lit_z", callback);
    }

    /**
     * POSTs an ECP request and reports true for HTTP 200, false for any other success code.
     */
    public static class EcpPostCommand extends Command<Boolean> {
        /**
         * Full request URL, fixed at construction; subclasses build it in their super call.
         */
        public final String url;

        public EcpPostCommand(String url) {
            this.url = url;
        }

        @Override
        public void action(final ICommandCallback<Boolean> callback) {
            Logger.v(TAG, "ECP POST " + url);
            AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The callback is used without a null check, so execute must be given a
                    // non-null one.
                    callback.onSuccess(statusCode == 200);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            (error != null) ? error.getLocalizedMessage() : "ECP error " + statusCode));
                }
            });
        }
    }

    /**
     * Launches the channel appId with the given parameters: POST {controlUrl}launch/{appId}?k=v&...
     */
    public static class LaunchAppCommand extends EcpPostCommand {
        public LaunchAppCommand(String appId, String controlUrl, Map<String, String> params) {
            super(withQuery(controlUrl + LAUNCH_PATH + appId, params));
        }

        public static String withQuery(String url, Map<String, String> params) {
            // Parsing and rebuilding lets Uri.Builder encode each key and value, and a null params
            // map adds nothing. Example: a URL ending "launch/12" with {a="b c"} gives
            // "launch/12?a=b%20c"; with several entries the parameter order follows the map's
            // iteration order.
            android.net.Uri.Builder builder = android.net.Uri.parse(url).buildUpon();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
            return builder.build().toString();
        }
    }

    /**
     * Opens the channel store on appId's page: POST {controlUrl}launch/11?contentID={appId}
     */
    public static class LaunchAppStoreCommand extends EcpPostCommand {
        public LaunchAppStoreCommand(String appId, String controlUrl) {
            // Example: appId "12" gives controlUrl + "launch/11?contentID=12"; appId is appended
            // unencoded.
            super(controlUrl + LAUNCH_CONTENT_PATH + appId);
        }
    }

}
