/*
 * Builds and interprets the WebSocket request that checks whether this client is already paired
 * with a device. toJson turns the stored clientKey into a register message carrying the key and a
 * fixed permission manifest. parseResponse maps the reply to a Boolean result: true when the
 * device answers registered, false when a PIN is shown or a registration is already pending. Set
 * clientKey before toJson runs, since toJson reads it.
 */
package com.yourcompany.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckPairingCommand extends WebSocketRequest<Boolean> {

    public static final String TAG = "com.yourcompany.internal.ca";

    /**
     * Sent as client-key; a null or empty value, or NONE in any case, leaves the request as the
     * base payload.
     */
    public String clientKey;

    public CheckPairingCommand(ICommandCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    public JSONObject toJson() {
        JSONObject payloadJson = super.toJson();

        // With no usable key, the payload from super.toJson is returned unchanged, with no type,
        // payload or manifest added; for example, none also matches because the check uses
        // equalsIgnoreCase.
        if (clientKey == null || clientKey.isEmpty() || clientKey.equalsIgnoreCase("NONE")) {
            // We don't have a client key - Cannot check pairing - Return default payload!
            return payloadJson;
        }

        try {
            payloadJson.put("type", "register");
            JSONObject payload = new JSONObject();
            payload.put("client-key", clientKey);

            JSONObject manifest = new JSONObject();
            manifest.put("manifestVersion", "1");

            // The permission list is fixed at ten entries and is sent in this order whatever the
            // key.
            JSONArray permissions = new JSONArray();
            permissions.put("LAUNCH");
            permissions.put("LAUNCH_WEBAPP");
            permissions.put("APP_TO_APP");
            permissions.put("READ_INSTALLED_APPS");
            permissions.put("READ_RUNNING_APPS");
            permissions.put("CONTROL_INPUT_TEXT");
            permissions.put("CONTROL_MOUSE_AND_KEYBOARD");
            permissions.put("CONTROL_DISPLAY");
            permissions.put("CONTROL_INPUT_JOYSTICK");
            permissions.put("CONTROL_INPUT_TV");

            manifest.put("permissions", permissions);
            payload.put("manifest", manifest);
            payloadJson.put("payload", payload);

            Logger.i(TAG, "Check pairing request = " + payloadJson);
        } catch (JSONException e) {
            // On a JSON error the command is failed and null is returned, so callers of toJson
            // must handle a null result.
            fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }

        return payloadJson;
    }

    @Override
    public ResponseHandler.ResponseStatus parseResponse(JSONObject jsonResponse) {

        // The base handler decides first: IGNORE passes straight through, and only a FAILURE reply
        // has its error text checked below.
        ResponseHandler.ResponseStatus status = super.handleResponse(false, false, jsonResponse);
        if (status == ResponseHandler.ResponseStatus.IGNORE) { return status; }
        else if (status == ResponseHandler.ResponseStatus.FAILURE) {
            // Handle the cases which result in a "failure" status
            String error = jsonResponse.optString("error");

            if ("409 register already in progress".equals(error)) {
                // a registration is already pending; complete as not yet paired
                Logger.i(TAG, "Registration already in progress!");
                respond(false, false);
                return ResponseHandler.ResponseStatus.SUCCESS;
            } else if ("403 User denied access".equals(error)) {
                // access denied messages are ignored
                Logger.i(TAG, "Ignoring redundant message - " + error + "!");
                return ResponseHandler.ResponseStatus.IGNORE;
            } else {
                // Unknown error type, something went wrong!
                Logger.w(TAG, "Got unknown error during check pairing");
                // Any other error string fails the command, including the empty string optString
                // returns when error is absent.
                fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                return ResponseHandler.ResponseStatus.FAILURE;
            }
        }

        /*
        Handle the responses which can give success or ignore
         */

        JSONObject payload = jsonResponse.optJSONObject("payload");

        if (payload != null) {
            String type = jsonResponse.optString("type");
            String returnValue = payload.optString("returnValue");
            String pairingType = payload.optString("pairingType");

            // A PIN prompt needs all three conditions, compared without case: type response,
            // returnValue true and pairingType pin. A missing field reads as an empty string, so
            // the match simply fails.
            if ("response".equalsIgnoreCase(type) &&
                    returnValue.equalsIgnoreCase("true") &&
                    "pin".equalsIgnoreCase(pairingType)) {

                // show prompt for pin
                Logger.i(TAG, "Pin shown on screen");
                respond(false, false);
                return ResponseHandler.ResponseStatus.SUCCESS;
            } else if ("registered".equalsIgnoreCase(type)) {

                // pairing already done
                String clientKey = payload.optString("client-key");
                Logger.i(TAG, "Already paired with clientKey = " + clientKey);
                // Only a registered reply reports true; the client-key it carries is logged, not
                // stored.
                respond(true, true);
                return ResponseHandler.ResponseStatus.SUCCESS;
            }
        }

        // Replies that match neither branch, including ones with no payload object, are logged and
        // ignored rather than failed.
        Logger.w(TAG, "Unexpected case for response = " + jsonResponse);
        return ResponseHandler.ResponseStatus.IGNORE;
    }
}
