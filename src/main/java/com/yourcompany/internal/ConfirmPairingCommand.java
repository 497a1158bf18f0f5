/*
 * Completes a pairing handshake. It sends the user's pin and the token from an earlier pairing
 * request as a JSON PUT to the device URL plus "/pairing/pair". When the reply is HTTP 200 and
 * carries an auth token, the token is stored for the service UUID and the result is true. The
 * constructor leaves pairingToken at 0 and action refuses 0, so callers must set it first. A
 * device that answers without a token yields success with false, while transport errors and array
 * or string bodies yield failures.
 */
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

public class ConfirmPairingCommand extends ScreenDeviceUrlCommand<Boolean> {
    public String pin;
    /**
     * 0 means unset; action fails with GENERIC_ERROR until a nonzero token from the earlier
     * pairing request is assigned.
     */
    public int pairingToken = 0;

    public ConfirmPairingCommand(ScreenDeviceConfig screenDeviceConfig, SsdpInstance serviceInfo, String url, String pin) {
        super(screenDeviceConfig, serviceInfo, url);
        this.pin = pin;
    }

    @Override
    public void action(final ICommandCallback<Boolean> cb) {

        // Checked before the pin and token, so an incomplete device config is always reported as
        // BAD_ARGS first.
        if (isConfigIncomplete()) {
            Logger.w(LOG_TAG, "Invalid args");
            cb.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }


        // Only a null pin is rejected here; an empty string passes and is sent as the response
        // value.
        if (pin == null || pairingToken == 0) {
            Logger.w(LOG_TAG, "Invalid pin or token");
            cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "No pin or pairing request token"));
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");

        String confirmUrl = getUrl() + "/pairing/pair";
        JSONObject payload = null;
        try {
            payload = new JSONObject();
            payload.put("DEVICE_ID", IDUtils.getMyDeviceID());
            payload.put("CHALLENGE_TYPE", 1);
            payload.put("RESPONSE_VALUE", pin);
            // The token goes into the JSON as a number, not a string.
            payload.put("PAIRING_REQ_TOKEN", pairingToken);
        } catch (JSONException e) {
            // On a build failure the callback gets JSON_ERROR and no request is sent.
            cb.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Confirm pairing URL = " + confirmUrl);
        Logger.v(LOG_TAG, "Confirm pairing JSON = " + payload.toString());

        AsyncHttp.getInstance().putJSON(confirmUrl, headers, payload, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Logger.v(LOG_TAG, "Got success with statuscode = " + statusCode);
                Logger.v(LOG_TAG, "Got success with json object = " + (response != null ? response.toString() : "NULL"));

                // Any other status, such as 204, falls through to success with FALSE.
                if (statusCode == 200) {
                    String token = (new PairingResponseParser()).getAuthToken(response);
                    // Only return SUCCESS if the auth token is available
                    if (token != null) {
                        // The token is stored before onSuccess runs, so a listener reacting to
                        // true can already read the saved auth.
                        PreferenceStore.setSmartcastAuth(serviceInfo.serviceUuid, token);
                        cb.onSuccess(Boolean.TRUE);
                        return;
                    }
                }

                Logger.w(LOG_TAG, "Returning success with FALSE");
                // Success with FALSE means the device replied but pairing produced no usable
                // token.
                cb.onSuccess(Boolean.FALSE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A reply body that is an array or a plain string counts as a command failure, not
                // as a false result.
                cb.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                cb.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                                  JSONObject errorResponse) {

                // Falls back to a fixed message when there is no throwable; the status code and
                // error body are not included.
                String errorMessage = error != null ? error.getLocalizedMessage() : "SmartCast pairing pair error";
                cb.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                                  JSONArray errorResponse) {
                String errorMessage = error != null ? error.getLocalizedMessage() : "SmartCast pairing pair error";
                cb.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                                  Throwable error) {
                String errorMessage = error != null ? error.getLocalizedMessage() : "SmartCast pairing pair error";
                cb.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
            }
        }, true);
    }
}
