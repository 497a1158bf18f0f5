/*
 * Sends a WebSocket request to launch an app by id and reports whether it started. toJson builds
 * the message from the base request, with type request, the launcher uri, and a payload holding
 * the id plus any extra string parameters. parseResponse then reads messages until one of type
 * response arrives and answers the callback from that payload's returnValue.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand3 extends WebSocketRequest<Boolean> {

    public static final String TAG = "z6";

    public String appId;
    public HashMap<String, String> params;

    public LaunchAppCommand3(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
        this.params = params;
    }

    @Override
    public JSONObject toJson() {
        // This local payload shadows the params field, which is why the map is read through
        // this.params below.
        JSONObject params = new JSONObject();

        try {
            JSONObject msgFinal = super.toJson();
            msgFinal.put("type", "request");
            msgFinal.put("uri", "ssap://system.launcher/launch");
            // With appId "x" and map {a=b} the payload is {"id":"x","params":{"a":"b"}}; a null
            // map leaves out the params key.
            params.put("id", appId);
            msgFinal.put("payload", params);

            if (this.params != null) {
                JSONObject json = new JSONObject();
                for (String key : this.params.keySet()) {
                    json.put(key, this.params.get(key));
                }

                params.put("params", json);
            }
            return msgFinal;

        } catch (JSONException e) {
            // A JSON error fails the callback and returns null, so there is no message to send.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
        }
        return null;
    }

    @Override
    public ResponseHandler.ResponseStatus parseResponse(JSONObject json) {

        ResponseHandler.ResponseStatus superStatus = super.parseResponse(json);
        // Only messages the base class accepts are inspected; any other status is passed through.
        if (superStatus == ResponseHandler.ResponseStatus.SUCCESS) {
            try {
                // The payload is read before the type check, so a message without one fails
                // instead of being ignored.
                JSONObject payload = json.getJSONObject("payload");
                if (json.getString("type").equalsIgnoreCase("response")) {
                    // A returnValue of "true", in any case, reports success; any other string
                    // reports false and FAILURE.
                    if (payload.getString("returnValue").equalsIgnoreCase("true")) {

                        Logger.v(TAG, "onWSMessage [Start App] : app = " + appId + " launched successfully");
                        respond(true, true);

                        return ResponseHandler.ResponseStatus.SUCCESS;
                    } else {
                        respond(false, false);
                        return ResponseHandler.ResponseStatus.FAILURE;
                    }
                }
                //Continue to read response until we find expected response type.
                return ResponseHandler.ResponseStatus.IGNORE;

            } catch (JSONException e) {
                return ResponseHandler.ResponseStatus.FAILURE;
            }
        }

        return superStatus;
    }
}
