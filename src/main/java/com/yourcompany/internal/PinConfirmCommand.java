package com.yourcompany.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.yourcompany.internal.ResponseHandler.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PinConfirmCommand extends WebSocketRequest<Boolean> {

    // logging
    public static final String TAG10 = "h2";

    // vars
    public String serviceId = null;
    /**
     * serviceId stays null unless setServiceId is called before the "registered" reply arrives,
     * and the key is stored under whatever value it holds then.
     */
    public String pin;

    public PinConfirmCommand(String pin, ICommandCallback<Boolean> callback) {
        super(callback);
        this.pin = pin;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    // ------------------------------------------------------------------------
    // Generate json request
    // ------------------------------------------------------------------------

    @Override
    public JSONObject toJson() {

        // The base JSON is extended with type, uri and a payload holding the pin. If building
        // fails, the command is failed and null is returned.
        JSONObject jsonRequest = super.toJson();
        JSONObject reqPayloadObj = new JSONObject();
        try {
            jsonRequest.put("type", "request");
            jsonRequest.put("uri", "ssap://pairing/setPin");
            reqPayloadObj.put("pin", pin);
            jsonRequest.put("payload", reqPayloadObj);
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }

        return jsonRequest;
    }

    // ------------------------------------------------------------------------
    // Process response
    // ------------------------------------------------------------------------

    @Override
    public ResponseStatus parseResponse(JSONObject jsonResponse) {

        Logger.v(TAG10, "In parseResponse " + jsonResponse.toString());

        // First handle error cases
        ResponseStatus status = super.handleResponse(true, false, jsonResponse);
        if (status == ResponseStatus.IGNORE) {
            return status;
        } else if (status == ResponseStatus.FAILURE) {

            try {
                // getString throws JSONException when the reply has no "error" key, which lands in
                // the catch below and fails the command.
                String error = jsonResponse.getString("error");
                if (error != null && error.equalsIgnoreCase("500 Application error")) {
                    Logger.v(TAG10, "Pin entry failed");
                    this.respond(false,false);

                    // Pin rejected: a false result is reported and the response counts as handled
                    return ResponseStatus.SUCCESS;
                } else if (error != null &&
                        error.equalsIgnoreCase("403 User denied access")) {
                    Logger.v(TAG10, "Ignoring redundant message - " + error);
                    return ResponseStatus.IGNORE;
                } else {
                    Logger.v(TAG10, "Got unknown error during confirm pairing");
                    fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                    return ResponseStatus.FAILURE;
                }

            } catch (JSONException e) {
                fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
                return ResponseStatus.FAILURE;

            }

        } else if (status == ResponseStatus.SUCCESS) {

            // Ok, we got the response, pass it on to the command callback
            try {
                // The payload is read before the type is checked, so any success reply without a
                // payload, including a "registered" one, ends in the JSONException branch as
                // FAILURE.
                JSONObject reqPayloadObj = jsonResponse.getJSONObject("payload");

                if (jsonResponse.getString("type").equalsIgnoreCase("response") &&
                        reqPayloadObj.getString("returnValue").equalsIgnoreCase("true")) {
                    // need to wait for success confirmation
                    Logger.v(TAG10, "[Confirm Pairing] : got success response to send pin");
                    status = ResponseStatus.IGNORE;
                    return status;
                }
                else if (jsonResponse.getString("type").equalsIgnoreCase("registered")) {

                    // get client key
                    String clientKey = reqPayloadObj.getString("client-key");
                    // The client-key is persisted under serviceId before the caller is answered.
                    PreferenceStore.setWebosPin(serviceId, clientKey);

                    Logger.v(TAG10, "[Confirm Pairing] : paired successfully; saving client-key with serviceId=" + serviceId);

                    // After responding, the method falls through and returns the SUCCESS status it
                    // received from the base.
                    this.respond(true, true);

                }
                else {
                    // Reply types other than an acknowledgment or "registered" are ignored, and
                    // the command keeps waiting.
                    status = ResponseStatus.IGNORE;
                    return status;
                }

            } catch (JSONException e) {
                // JSON error!
                status = ResponseStatus.FAILURE;
            }

        }

        return status;

    }


}
