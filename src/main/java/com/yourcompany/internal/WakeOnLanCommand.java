/*
 * Asks a device to turn on wake-on-LAN by calling setWolMode with a single parameter object
 * {"enabled": true}. It builds on JsonCommand's request body and response handling, and each step
 * acts only while the base has not set failed. A reply with "error" or with neither key reports
 * false, and one with "result" reports true, all through onSuccess. Transport failures are passed
 * on through failWith.
 */
package com.yourcompany.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class WakeOnLanCommand extends JsonCommand {

    public final String TAG = WakeOnLanCommand.class.getSimpleName();

    @Override
    public JSONObject buildRequestBody() {
        try {
            JSONObject request = super.buildRequestBody();
            // If the base has already failed, its body is returned unchanged without the RPC
            // fields.
            if (!failed) {
                JSONObject wolModeJson = new JSONObject();
                wolModeJson.put("enabled", true);
                JSONArray params = new JSONArray();
                params.put(0, wolModeJson);
                request = wrapRpcFields(request, "setWolMode", params);
            }
            return request;

        } catch (JSONException e) {
            Logger.w(TAG, "JSONException = " + e.toString());
            failWith(e);
            return null;
        }
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
        super.handleSuccess(statusCode, headers, response);

        if (!failed) {
            // "error" is checked first, so a reply carrying both keys reports false.
            if (responseJson.has("error")) {
                Logger.v(TAG, "onSuccess: Got error");
                callback.onSuccess(Boolean.FALSE);
            } else if (responseJson.has("result")) {
                callback.onSuccess(Boolean.TRUE);
            } else {
                Logger.v(TAG, "onSuccess: unknown error!");
                callback.onSuccess(Boolean.FALSE);
            }
        }
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);

        // failWith runs only when the base handling has not already set failed.
        if (!failed) {
            failWith(error);
        }
    }
}
