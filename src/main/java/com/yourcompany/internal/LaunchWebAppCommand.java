package com.yourcompany.internal;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Command to launch a web app: sends "ms.application.start" with the app id and optional
 * parameters, and succeeds when the response's "result" is true.
 */
public class LaunchWebAppCommand extends SsapCommand<Boolean> {

    public static final String TAG2 = "a7";

    public String appId;
    public HashMap<String, String> params;

    public LaunchWebAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);

        this.appId = appId;
        this.params = params;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        JSONObject args = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject pa = new JSONObject();

        try {
            json.put("method", "ms.application.start");
            args.put("id", appId);

            // The data object is added only when params is given.
            if (params != null) {
                for (String key : params.keySet()) {
                    pa.put(key, params.get(key));
                }

                // parameters are sent as a JSON string
                data.put("id", pa.toString());
                args.put("data", data);
            }

            json.put("params", args);

            Logger.v(TAG2, "getRequest() - " + json.toString());
        } catch (JSONException e) {
            // Callers must handle a null request; the error has already been reported.
            this.fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }

        return json;
    }

    /**
     * Parses the common tags in the super class, then checks the "result" of the launch.
     *
     * @param jsonRequest
     */
    @Override
    public ResponseHandler.ResponseStatus parseResponse(JSONObject jsonRequest) {
        ResponseHandler.ResponseStatus responseStatus = super.parseResponse(jsonRequest);
        Logger.v(TAG2, "handleJSONRequest() - " + jsonRequest.toString());

        // Statuses other than SUCCESS from the super class pass through unchanged.
        if (responseStatus == ResponseHandler.ResponseStatus.SUCCESS) {
            // SUCCESS case, parse the device specific stuff

            // Parse the response and see if we have a "result" : "true"
            try {
                String result = jsonRequest.getString("result");

                // Compared case-insensitively, so TRUE also counts as success.
                if (result.equalsIgnoreCase("true")) {
                    Logger.v(TAG2, "Launched web app successfully = " + appId);

                    this.respond(true, Boolean.TRUE);
                } else {
                    this.respond(false, Boolean.FALSE);

                    responseStatus = ResponseHandler.ResponseStatus.FAILURE;
                }
            } catch (JSONException e) {
                // A missing or unreadable result marks the response FAILURE without calling
                // notifyResult.
                responseStatus = ResponseHandler.ResponseStatus.FAILURE;
            }
        }

        return responseStatus;
    }
}
