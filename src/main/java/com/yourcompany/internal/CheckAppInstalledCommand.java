/*
 * Asks a webOS TV for its installed apps through the WebSocket request flow and reports true only
 * when an entry's id matches appId, ignoring case. toJson builds the listApps request on top of
 * the base message, and parseResponse reads the reply only after the base class has accepted it.
 */
package com.yourcompany.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks whether the app with the given id is in the list of apps reported by a webOS TV.
 */

public class CheckAppInstalledCommand extends WebSocketRequest<Boolean> {

    public static final String TAG = "n5";
    public String appId;

    public CheckAppInstalledCommand(String appId, ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
    }

    @Override
    public JSONObject toJson() {

        JSONObject msg = super.toJson();
        try {
            msg.put("type", "request");
            msg.put("uri", "ssap://com.webos.applicationManager/listApps");
        } catch (JSONException e) {
            // A JSON error fails the command with COMMAND_FAILED and returns null instead of a
            // partial message.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
        return msg;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject message) {
        ResponseStatus proceed = super.parseResponse(message);
        // Any other result from the base class, such as ignore or failure, is returned unchanged.
        if (proceed == ResponseStatus.SUCCESS) {
            try {
                JSONObject payload = message.getJSONObject("payload");
                String msgType = message.getString("type");
                if (msgType.equalsIgnoreCase("response")) {
                    String status = payload.getString("returnValue");
                    if (status.equalsIgnoreCase("true")) {
                        JSONArray appList = payload.getJSONArray("apps");
                        Logger.v(TAG, "[Get App List] " + appList.toString());
                        if (containsApp(appList)) {
                            respond(true, true);
                            return ResponseStatus.SUCCESS;
                        }
                        respond(false, false);
                        return ResponseStatus.FAILURE;
                    }
                    respond(false, false);
                    return ResponseStatus.FAILURE;
                }
                // Messages whose type is not "response" return IGNORE instead of settling the
                // result.
                return ResponseStatus.IGNORE;
            } catch (JSONException e) {
                // A missing payload, type, returnValue or apps field ends here as FAILURE without
                // calling respond.
                return ResponseStatus.FAILURE;
            }
        }
        return proceed;
    }

    /**
     * Example: appId com.Example.App matches an entry with id com.example.app. A JSON error on any
     * entry returns false, even if a later entry would have matched.
     */
    public final boolean containsApp(JSONArray appList) {
        try {
            for (int i = 0; i < appList.length(); ++i) {
                JSONObject app = (JSONObject) appList.get(i);
                if (appId.equalsIgnoreCase(app.getString("id"))) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }
}
