/*
 * Builds a WebSocket request that asks for the foreground application and turns the reply into an
 * app id delivered to the command callback. toJson adds the request type and URI to the base JSON.
 * parseResponse first lets the base class judge the message, then reads the payload and calls
 * setAppId, which stores the id and calls respond.
 */
package com.yourcompany.internal;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ForegroundAppCommand extends WebSocketRequest<String> {
    public static final String TAG = "p5";
    /**
     * Stays "NONE" until a response is parsed; a reply with a false returnValue also sets it back
     * to "NONE".
     */
    public String appId = "NONE";

    public ForegroundAppCommand(ICommandCallback<String> cmdCallback) {
        super(cmdCallback);
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Keeps the reported id and hands it to the callback; "NONE" tells that no app is in front.
     */
    public void setAppId(boolean result, String appId) {
        this.appId = appId;
        respond(result, appId);
    }

    @Override
    public JSONObject toJson() {
        JSONObject requestJSON = super.toJson();
        new JSONObject();
        new JSONObject();
        try {
            requestJSON.put("type", "request");
            requestJSON.put("uri", "ssap://com.webos.applicationManager/getForegroundAppInfo");
            return requestJSON;
        } catch (JSONException e) {
            // The failure is reported through fail, and the null return means no request body is
            // produced.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public ResponseHandler.ResponseStatus parseResponse(JSONObject msg) {
        ResponseHandler.ResponseStatus status = super.parseResponse(msg);
        if (status != ResponseHandler.ResponseStatus.SUCCESS) {
            return status;
        }
        try {
            // The payload is read before the type check, so a message without it yields FAILURE
            // rather than IGNORE.
            JSONObject response = msg.getJSONObject("payload");
            // Messages whose type is not "response" are passed over with IGNORE and leave appId
            // unchanged.
            if (!msg.getString("type").equalsIgnoreCase("response")) {
                return ResponseHandler.ResponseStatus.IGNORE;
            }
            // Example: a returnValue of "false" stores "NONE", notifies the callback with false
            // and returns FAILURE.
            if (!response.getString("returnValue").equalsIgnoreCase("true")) {
                setAppId(false, "NONE");
                return ResponseHandler.ResponseStatus.FAILURE;
            }
            // A missing appId key throws JSONException and returns FAILURE without calling
            // setAppId.
            String appid = response.getString("appId");
            if (appid != null) {
                Logger.v(TAG, "appid = " + appid);
                setAppId(true, appid);
                return ResponseHandler.ResponseStatus.SUCCESS;
            }
            setAppId(false, "NONE");
            return ResponseHandler.ResponseStatus.FAILURE;
        } catch (JSONException e) {
            return ResponseHandler.ResponseStatus.FAILURE;
        }
    }
}
