/*
 * Builds and interprets the "register" message of a websocket pairing request. toJson adds a PIN
 * pairing payload and a manifest of requested permissions. When a service id is set and a client
 * key was saved for it, that key is sent as well. parseResponse first lets the base request
 * classify the message. It then maps the known error strings, the PIN-prompt reply and the final
 * "registered" message to a Boolean result through respond. A "registered" message also persists
 * the returned client key for the service id, which the next toJson call will pick up.
 */
package com.yourcompany.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RegisterCommand extends WebSocketRequest<Boolean> {

    public static final String TAG16 = "p1";

    /**
     * Keys both the saved-client-key lookup in toJson and the persist step in parseResponse; when
     * null, no key is sent and none is stored.
     */
    public String serviceId = null;

    public RegisterCommand(ICommandCallback<Boolean> inCallback) {
        super(inCallback);
    }


    public void setServiceId(String id) {
        serviceId = id;
    }

    @Override
    public JSONObject toJson() {
        // Starts from the base request JSON; only the type and payload fields are added here.
        JSONObject jsonRequest = super.toJson();
        JSONObject jsonRegisterPayload = new JSONObject();
        JSONObject jsonManifest = new JSONObject();
        JSONArray jsonPermissions = new JSONArray();

        try {
            jsonRequest.put("type", "register");
            jsonRegisterPayload.put("pairingType", "PIN");
            if (serviceId != null) {
                Logger.v(TAG16, "Looking for saved client key for serviceID="+serviceId);
                String clientKey = PreferenceStore.getWebosPin(serviceId);
                // "NONE", compared case-insensitively, marks that no key is saved; any other value
                // is sent as "client-key".
                if (!clientKey.equalsIgnoreCase("NONE")) {
                    Logger.v(TAG16, "Found saved client key ="+ clientKey);
                    jsonRegisterPayload.put("client-key", clientKey);
                } else {
                    Logger.v(TAG16, "Did not find client key ="+ clientKey);
                }
            }
            jsonManifest.put("manifestVersion","1");
            jsonPermissions.put("LAUNCH");
            jsonPermissions.put("LAUNCH_WEBAPP");
            jsonPermissions.put("APP_TO_APP");
            jsonPermissions.put("READ_INSTALLED_APPS");
            jsonPermissions.put("READ_RUNNING_APPS");
            jsonPermissions.put("CONTROL_INPUT_TEXT");
            jsonPermissions.put("CONTROL_MOUSE_AND_KEYBOARD");
            jsonPermissions.put("CONTROL_DISPLAY");
            jsonPermissions.put("CONTROL_INPUT_JOYSTICK");
            jsonPermissions.put("CONTROL_INPUT_TV");

            jsonManifest.put("permissions", jsonPermissions);
            jsonRegisterPayload.put("manifest", jsonManifest);
            jsonRequest.put("payload", jsonRegisterPayload);
        } catch (JSONException e) {
            // A JSON error fails the callback and returns null, so no request object is produced.
            fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }

        return jsonRequest;
    }


    @Override
    public ResponseStatus parseResponse(JSONObject jsonRootObj) {

        // The base request classifies the message first; this method only refines FAILURE and
        // SUCCESS and passes IGNORE through unchanged.
        ResponseStatus super_response = super.handleResponse(false,false,jsonRootObj);
        ResponseStatus response = super_response;
        Logger.v(TAG16, "In handleJSONResponse "+jsonRootObj.toString());

        if (super_response == ResponseStatus.IGNORE) {
            return super_response;
        }

        if (super_response == ResponseStatus.FAILURE) {
            try {
                // getString throws when "error" is absent, which lands in the catch below as
                // COMMAND_FAILED.
                String errorString = jsonRootObj.getString("error");
                if ((errorString != null) && errorString.equalsIgnoreCase("409 register already in progress")) {
                    Logger.v(TAG16, "Registration already in progress!");
                    // A "409 register already in progress" error is answered with respond(false,
                    // Boolean.FALSE) and reported as SUCCESS rather than a failure.
                    respond(false, Boolean.FALSE);
                    return ResponseStatus.SUCCESS;
                }
                if ((errorString != null) && errorString.equalsIgnoreCase("403 User denied access")) {
                   Logger.v(TAG16, "Ignoring redundant message = "+errorString);
                    // A "403 User denied access" error is returned as IGNORE, so no failure is
                    // raised for it here.
                    return ResponseStatus.IGNORE;
                }
                Logger.v(TAG16, "Got unknown error during confirm pairing");
                fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                return ResponseStatus.FAILURE;
            }  catch (JSONException e) {
                fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
                return ResponseStatus.FAILURE;
            }
        }

        try {
            if (super_response == ResponseStatus.SUCCESS) {
                JSONObject jsonPayload = jsonRootObj.getJSONObject("payload");
                // The PIN-prompt reply must have type "response", returnValue "true" and
                // pairingType "PIN"; it yields FALSE because pairing is not finished yet. A
                // missing field throws and ends in FAILURE.
                if ((jsonRootObj.getString("type").equalsIgnoreCase("response")) && (jsonPayload.getString("returnValue").equalsIgnoreCase("true")) && (jsonPayload.getString("pairingType").equalsIgnoreCase("PIN"))) {
                    Logger.v(TAG16, "Got pairing response with pairingType = pin");
                    respond(false, Boolean.FALSE);
                    response = ResponseStatus.SUCCESS;
                } else if (jsonRootObj.getString("type").equalsIgnoreCase("registered")) {
                        String clientKey = jsonPayload.getString("client-key");
                        String serviceIDToPersist = serviceId;
                        if (serviceIDToPersist != null)
                            PreferenceStore.setWebosPin(serviceIDToPersist, clientKey);
                        Logger.v(TAG16, "Already paired; saving client-key = "+clientKey);
                        respond(true, Boolean.TRUE);
                        response = ResponseStatus.SUCCESS;
                } else {
                    // Any other success-classified message is not for this request and is ignored.
                    response = ResponseStatus.IGNORE;
                }
            }
        } catch (JSONException e) {
            // A missing payload or field in a success-classified message turns the status into
            // FAILURE.
            response = ResponseStatus.FAILURE;
        }
        return response;
    }

}
