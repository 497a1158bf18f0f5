/*
 * WebSocket request asking a webOS TV's launcher to open the discovery app on the GAME_APPS
 * category page for one app id. It reports to the callback whether the launch happened. toJson
 * builds the ssap launch message. parseResponse ignores messages whose type is not "response" and
 * turns the payload's returnValue into true or false.
 */
package com.yourcompany.internal;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppStoreCommand extends WebSocketRequest<Boolean> {
    public static final String TAG6 = "d7";

    public String appName = null;

    public String appId;

    public LaunchAppStoreCommand(String str, ICommandCallback<Boolean> iCommandCallback) {
        super(iCommandCallback);
        this.appId = str;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            json.put("type", "request");
            json.put("uri", "ssap://system.launcher/launch");
            jSONObject.put("id", "com.webos.app.discovery");
            // For example, appId "123" produces the query "category/GAME_APPS/123".
            jSONObject2.put("query", "category/GAME_APPS/" + this.appId);
            jSONObject.put("params", jSONObject2);
            json.put("payload", jSONObject);
            return json;
        } catch (JSONException e) {
            // On a JSON error the callback is failed and null is returned in place of a message.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public ResponseHandler.ResponseStatus parseResponse(JSONObject jSONObject) {
        // Any status from the parent other than SUCCESS is passed on unchanged, and the callback
        // is not called.
        ResponseHandler.ResponseStatus parseResponse = super.parseResponse(jSONObject);
        if (parseResponse != ResponseHandler.ResponseStatus.SUCCESS) {
            return parseResponse;
        }
        try {
            // The payload is read before the type check, so a message without a payload becomes
            // FAILURE even if it is not a response.
            JSONObject jSONObject2 = jSONObject.getJSONObject("payload");
            if (!jSONObject.getString("type").equalsIgnoreCase("response")) {
                return ResponseHandler.ResponseStatus.IGNORE;
            }
            if (jSONObject2.getString("returnValue").equalsIgnoreCase("true")) {
                String str = TAG6;
                Logger.v(str, "onWSMessage [Launch App Store] : app = " + this.appId + " launched successfully");
                respond(true, Boolean.TRUE);
                return ResponseHandler.ResponseStatus.SUCCESS;
            }
            // Any returnValue other than "true" (in any case) is reported to the callback as
            // false.
            respond(false, Boolean.FALSE);
            return ResponseHandler.ResponseStatus.FAILURE;
        } catch (JSONException unused) {
            // A malformed response returns FAILURE without calling the callback.
            return ResponseHandler.ResponseStatus.FAILURE;
        }
    }
}
