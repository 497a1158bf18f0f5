package com.yourcompany.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * Asks the TV what it is playing (getPlayingContentInfo): true when a web app is in front (the
 * reply names a web app uri), false when the TV shows anything else or nothing.
 */
public class AvContentCommand extends JsonCommand {

    public final String TAG = AvContentCommand.class.getSimpleName();

    @Override
    public JSONObject buildRequestBody() {
        JSONObject json = super.buildRequestBody();
        if (!failed) {
            json = wrapRpcFields(json, METHOD_GET_PLAYING_CONTENT_INFO, new JSONArray());
        }
        return json;
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        if (failed) {
            return;
        }
        try {
            if (responseJson.has("error")) {
                // The TV answers an error when nothing is playing (e.g. 7: illegal state).
                Logger.v(TAG, "No playing content, error = " + responseJson.getJSONArray("error").getInt(0));
                callback.onSuccess(Boolean.FALSE);
                return;
            }
            JSONArray result = responseJson.getJSONArray("result");
            JSONObject info = result.getJSONObject(0);
            String uri = info.optString(KEY_URI, "");
            callback.onSuccess(uri.startsWith("localapp://webappruntime"));
        } catch (JSONException e) {
            failWith(e);
        }
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        if (!failed) {
            failWith(error);
        }
    }
}
