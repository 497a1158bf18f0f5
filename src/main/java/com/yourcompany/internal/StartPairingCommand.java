package com.yourcompany.internal;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class StartPairingCommand extends ScreenDeviceUrlCommand<Integer> {

    public StartPairingCommand(ScreenDeviceConfig config, SsdpInstance connection, String serverProxyURL) {
        super(config, connection, serverProxyURL);
    }

    @Override
    public void action(final ICommandCallback<Integer> callback) {
        // First check the arguments before attempting to make request
        if (isConfigIncomplete()) {
            // Fails through the callback instead of throwing, and returns before any request is
            // built.
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        // Prepare headers and parameters
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("Accept", "*/*");

        String url = getUrl() + "/pairing/start";
        JSONObject parameters;
        try {
            parameters = new JSONObject();
            parameters.put("DEVICE_ID", IDUtils.getMyDeviceID());
            parameters.put("DEVICE_NAME", IDUtils.getMyDeviceName());
        } catch (JSONException e) {
            // A JSON build failure is reported as JSON_ERROR, and no request is sent.
            callback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Start pairing URL = " + url);
        Logger.v(LOG_TAG, "Start pairing JSON = " + parameters.toString());

        AsyncHttp.getInstance().putJSON(url, headerParams, parameters, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                Logger.v(LOG_TAG, "Got success with statuscode = " + status);
                Logger.v(LOG_TAG, "Got success with json object = " + (response != null ? response.toString() : "NULL"));

                // The token defaults to 0, so a non-200 status or a parsed token of 0 or less
                // reaches onSuccess(0), not onFailure. Status 200 with token 4321 gives
                // onSuccess(4321); status 201 gives onSuccess(0).
                int pairingToken = 0;
                if (status == 200) {
                    PairingResponseParser parser = new PairingResponseParser();
                    pairingToken = parser.getPairingToken(response);
                }

                if (pairingToken > 0) {
                    callback.onSuccess(pairingToken);
                } else {
                    callback.onSuccess(0);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                // A string body counts as a failure even though the transport reported success.
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray response) {
                // A JSON array body is likewise reported as a failure.
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
            }

            @Override
            public void onFailure(int status, Header[] headers, String message, Throwable throwable) {
                // Each failure handler uses the throwable's localized message when one is present,
                // else the fixed text. The status code and the body are not included.
                String msg = "SmartCast pairing start error";
                if (throwable != null) {
                    msg = throwable.getLocalizedMessage();
                }

                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject response) {
                String msg = "SmartCast pairing start error";
                if (throwable != null) {
                    msg = throwable.getLocalizedMessage();
                }

                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray response) {
                String msg = "SmartCast pairing start error";
                if(throwable != null) {
                    msg = throwable.getLocalizedMessage();
                }

                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
            }
        }, true);
    }
}
