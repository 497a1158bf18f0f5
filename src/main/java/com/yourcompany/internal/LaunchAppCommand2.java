/*
 * Sends an app launch request to a screen device over HTTP and reports a Boolean through the
 * callback: true only for a 200 JSON-object reply that PairingResponseParser accepts, false for
 * any other successful reply, and a failure for incomplete config, a missing required auth code, a
 * JSON build error or an HTTP error. action takes the AUTH header from the code stored in
 * PreferenceStore under the service uuid, builds the body from the device config, and sends it
 * with AsyncHttp.putJSON to getUrl() plus /app/launch.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand2 extends ScreenDeviceUrlCommand<Boolean> {

    /**
     * When true, a missing stored auth code fails the command; when false, a fixed code is sent
     * instead.
     */
    public Boolean requireAuth;

    /**
     * Appended after a question mark to the launch URL when non-empty; empty by default, so no
     * query string is sent unless it is set.
     */
    public String queryParams = "";

    public LaunchAppCommand2(ScreenDeviceConfig deviceConfig, SsdpInstance device, String command, Boolean requireAuth) {
        super(deviceConfig, device, command);
        this.requireAuth = requireAuth;
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        // Do sanity checking on the arguments we are given from the config
        if (isConfigIncomplete()) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }
        String authCode = null;
        // Without a service uuid no stored code is looked up, so authCode stays null and
        // requireAuth decides the outcome.
        if (serviceInfo != null && serviceInfo.serviceUuid != null) {
            authCode = PreferenceStore.getSmartcastAuth(serviceInfo.serviceUuid);
        }
        if (authCode == null) {
            if (requireAuth) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No auth code"));
                return;
            } else {
                // Use default code
                authCode = "YOUR_DEFAULT_AUTH_CODE";
            }
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        headers.put("AUTH", authCode);
        JSONObject postData;
        // Defaults when the config leaves them empty: nameSpace = 4, appID = 15

        int nameSpace = TextUtils.isEmpty(screenDeviceConfig.mDialName)
                ? 4 : Integer.parseInt(screenDeviceConfig.mDialName);
        String appId = TextUtils.isEmpty(screenDeviceConfig.mAppStoreId)
                ? "15" : screenDeviceConfig.mAppStoreId;

        // The package name goes into MESSAGE as given; JSONObject.put with a null value removes
        // the key, so a null package name leaves MESSAGE out of the body.
        String msg = screenDeviceConfig.mPackageName;

        // Example: with getUrl() returning B and queryParams "x=1", the request goes to
        // B/app/launch?x=1.
        String url = getUrl() + "/app/launch";
        if (!TextUtils.isEmpty(queryParams)) {
            url += "?" + queryParams;
        }
        // With an empty dial name and app store id the body is
        // {"VALUE":{"NAME_SPACE":4,"APP_ID":"15","MESSAGE":...}}; NAME_SPACE is sent as a number,
        // APP_ID as a string.
        try {
            JSONObject valueJSON = new JSONObject();
            valueJSON.put("NAME_SPACE", nameSpace);
            valueJSON.put("APP_ID", appId);
            valueJSON.put("MESSAGE", msg);

            postData = new JSONObject();
            postData.put("VALUE", valueJSON);
        } catch (JSONException e) {
            callback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "App launch URL = " + url);
        Logger.v(LOG_TAG, "App launch JSON = " + postData.toString());
        AsyncHttp.getInstance().putJSON(url, headers, postData, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.v(LaunchAppCommand2.this.LOG_TAG, "App launch success with JSON = " + response.toString());
                // A 200 whose body the parser rejects, or any other status that reaches this
                // handler, still reports success, with FALSE.
                if (statusCode == 200) {
                    PairingResponseParser parser = new PairingResponseParser();
                    boolean isSuccess = parser.isSuccess(response);

                    if (isSuccess) {
                        callback.onSuccess(Boolean.TRUE);
                        return;
                    }
                }
                callback.onSuccess(Boolean.FALSE);
            }

            // Array and plain-text bodies are never parsed; they always yield FALSE.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                callback.onSuccess(Boolean.FALSE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                callback.onSuccess(Boolean.FALSE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // The fixed message is used only when there is no throwable; the status code and
                // response body are not passed on.
                String message = (throwable != null) ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                String message = (throwable != null) ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                String message = (throwable != null) ? throwable.getLocalizedMessage() : "SmartCast app launch error";
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
            }
        }, true);
    }
}
