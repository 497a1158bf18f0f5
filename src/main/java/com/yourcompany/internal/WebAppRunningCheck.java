/*
 * JSON command that asks a device whether a web app is running, by sending the request as a
 * getPlayingContentInfo RPC call. The reply counts as a running web app only when the first result
 * reports both its source and its uri as "unknown". The callback gets true or false, and a reply
 * that can't be read fails the command.
 */
package com.yourcompany.internal;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class WebAppRunningCheck extends JsonCommand {

    public final String logTag = WebAppRunningCheck.class.getSimpleName();

    @Override
    public JSONObject buildRequestBody() {
        JSONObject jsonRequest = super.buildRequestBody();

        // let super fail the build of request in case it did
        // before wrapping it up with rpc fields
        if (!super.failed) {
            jsonRequest = wrapRpcFields(jsonRequest, "getPlayingContentInfo", null);
        }
        return jsonRequest;
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
        // The superclass handler runs first, and its failed flag decides whether the reply is
        // examined here at all.
        super.handleSuccess(statusCode, headers, response);

        if (!super.failed) {
            // Only the first element of the result array is checked. A reply with no result key
            // gives false, while an empty array or a result that isn't an array makes org.json
            // throw a JSONException, which fails the command.
            try {
                JSONObject jsonResponse;
                // A playing content with "unknown" source and uri is reported while a web app runs
                if (responseJson.has("result") &&
                        (jsonResponse = responseJson.getJSONArray("result").getJSONObject(0)).has("source") &&
                        jsonResponse.has("uri") &&
                        jsonResponse.getString("source").equals("unknown") &&
                        jsonResponse.getString("uri").equals("unknown")) {
                    Logger.v(logTag, "onSuccess: some web app is running!");
                    callback.onSuccess(true);
                    return;
                }
                Logger.v(logTag, "onSuccess: NO web app is running!");
                callback.onSuccess(false);
            } catch (JSONException e) {
                e.printStackTrace();
                failWith(e);
            }
        }
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Calls failWith only if the superclass handler hasn't already marked the command failed,
        // so the failure reaches the callback once.
        super.handleFailure(statusCode, headers, errorResponse, e);

        if (!super.failed)
            failWith(e);
    }
}
