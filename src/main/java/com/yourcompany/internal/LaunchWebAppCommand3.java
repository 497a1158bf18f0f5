/*
 * Builds the JSON request that starts a web application, method "ms.webapplication.start", on top
 * of the base SsapCommand payload, and interprets the reply. The params map is sent twice: as a
 * query string appended to appUrl under videoURL, and as a JSON object under args. parseResponse
 * first lets the superclass classify the reply. When that gives SUCCESS, a "result" field equal to
 * "true", ignoring case, is also required before success is reported.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchWebAppCommand3 extends SsapCommand<Boolean> {
    public static final String TAG8 = "g7" ;

    public String appUrl;
    public HashMap<String,String> params;

    public LaunchWebAppCommand3(String appUrl, HashMap<String,String> params, ICommandCallback<Boolean> commandCallback) {
        super(commandCallback);
        this.appUrl = appUrl;
        this.params = params;
    }

    @Override
    public JSONObject toJson() {
        JSONObject payload = super.toJson();
        JSONObject params = new JSONObject();
        JSONObject args = new JSONObject();

        try {
            payload.put("method", "ms.webapplication.start");

            String queryParams = "";
            boolean first = true;
            if (this.params != null) {
                for (String key : this.params.keySet()) {
                    // A '?' goes before the first pair and '&' before each later one; the char
                    // joins as text because queryParams is a String.
                    queryParams = queryParams + ((first) ? '?' : '&');
                    first = false;
                    queryParams = queryParams + key + "=" + this.params.get(key);
                }
            }

            params.put("videoURL", appUrl + queryParams);

            // When params is null, videoURL is the bare appUrl and no args key is sent.
            if (this.params != null) {
                for (String key : this.params.keySet()) {
                    args.put(key, this.params.get(key));
                }
                params.put("args", args);
            }
            payload.put("params", params);
        } catch (JSONException e) {
            // The callback receives the error and null is returned, so callers of toJson
            // must handle null.
            this.fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }

        return payload;
    }

    @Override
    public ResponseHandler.ResponseStatus parseResponse(JSONObject jsonObject) {
        ResponseHandler.ResponseStatus status = super.parseResponse(jsonObject);
        if(status == ResponseHandler.ResponseStatus.SUCCESS) {
            try {
            // getString throws when "result" is missing, which returns FAILURE without calling
            // respond.
            String result = jsonObject.getString("result");

            // Webapplication launch was a failure
            if(!result.equalsIgnoreCase("true")) {
                respond(false, false);
                return ResponseHandler.ResponseStatus.FAILURE;
            }

            Logger.v(TAG8, "Launched web app successfully = " + appUrl);
            respond(true, true);

            }catch(JSONException e) {
                return ResponseHandler.ResponseStatus.FAILURE;
            }
        }
        // Any non-SUCCESS status from the superclass is returned unchanged; after the success path
        // this returns SUCCESS.
        return status;
    }

}
