/*
 * Builds a setActiveApp request on top of JsonCommand and maps its reply to a boolean. The request
 * carries one params entry whose uri is nickname and whose data is empty. A reply with error code
 * 41401, or with no result, reports false, and a reply with a result reports true. JSON errors and
 * transport failures go through failWith.
 */
package com.yourcompany.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class SetActiveAppCommand extends JsonCommand {

    public final String TAG = SetActiveAppCommand.class.getSimpleName();

    @Override
    public JSONObject buildRequestBody() {

        try {
            JSONObject json = super.buildRequestBody();

            // If the base body already failed, its result is returned unchanged and no parameters
            // are added.
            if (!super.failed) {

                JSONObject params = new JSONObject();
                // String.format turns a null nickname into the text "null" rather than throwing.
                params.put("uri", String.format("%s", super.nickname));
                params.put("data", "");

                JSONArray paramsArray = new JSONArray();
                paramsArray.put(0, params);

                json = wrapRpcFields(json, "setActiveApp", paramsArray);
            }

            return json;

        } catch (JSONException e) {
            Logger.w(TAG, "JSONException = " + e.toString());
            failWith(e);
        }

        // Reached only after a JSONException, once failWith has recorded it.
        return null;
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        super.handleSuccess(statusCode, headers, responseBody);

        if (!super.failed) {
            try {
                if (super.responseJson.has("error")) {
                    JSONArray error = super.responseJson.getJSONArray("error");
                    // Example: {"error":[41401]} gives false, while {"error":[5],"result":...}
                    // still gives true, because only code 41401 returns before the result check.
                    if (error.getInt(0) == 41401) {
                        Logger.v(TAG, "onSuccess: Got failed to launch error (41401)");
                        super.callback.onSuccess(Boolean.FALSE);
                        return;
                    }
                }
                if (super.responseJson.has("result")) {
                    Logger.v(TAG, "onSuccess: app launch SUCCESS!");
                    super.callback.onSuccess(Boolean.TRUE);
                    return;
                }
                Logger.v(TAG, "onSuccess: unknown error!");
                super.callback.onSuccess(Boolean.FALSE);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                failWith(e);
            }

        }
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error) {

        super.handleFailure(statusCode, headers, responseBody, error);

        // failWith is applied only if the base handler did not already mark the command failed.
        if (!super.failed) {
            failWith(error);
        }
    }
}
