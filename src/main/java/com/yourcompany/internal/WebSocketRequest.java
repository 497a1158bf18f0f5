/*
 * Wraps a web socket command request, stamps each instance with an increasing numeric id, and uses
 * that id to decide whether a reply belongs to it. toJson adds the id to the base payload.
 * handleResponse refines the base parse result: replies typed as errors or lacking a payload fail,
 * and replies carrying another id are ignored. parseResponse uses the strict form, which reports
 * errors through fail and checks the id.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebSocketRequest<T> extends ResponseHandler<T> {

    public static final String TAG = "af";

    public static final String TYPE = "type";
    public static final String ERROR = "error";
    public static final String RESPONSE = "response";
    public static final String REGISTERED = "registered";
    public static final String HELLO = "hello";
    public static final String ID = "id";
    public static final String PAYLOAD = "payload";
    public static final String PAIRING_TYPE = "pairingType";
    public static final String APP_ID = "appId";
    public static final String APPS = "apps";
    public static final String SOCKET_PATH = "socketPath";
    public static final String PIN = "PIN";
    public static final String DEVICE_OS_VERSION = "deviceOSVersion";
    public static final String RETURN_VALUE = "returnValue";
    public static final String CLIENT_KEY = "client-key";

    /**
     * Shared by all instances and incremented in the constructor, so the first request gets id 1,
     * the next 2, and so on.
     */
    public static long nextId = 1;

    public long id;

    public WebSocketRequest(ICommandCallback<T> commandCallback) {
        super(commandCallback);

        this.id = nextId++;
    }

    @Override
    public JSONObject toJson() {

        JSONObject myPayload = super.toJson();

        try {
            // Sent as a string; handleResponse compares the reply's id field against the same
            // string form.
            myPayload.put(ID, String.valueOf(id));
        } catch (JSONException e) {
            Logger.e(TAG,e.getLocalizedMessage());
        }

        return myPayload;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject jsonObject) {
        return handleResponse(false, true, jsonObject);
    }

    public ResponseStatus handleResponse(boolean fIgnoreIDCheck, boolean fCheckError, JSONObject jsonObject) {
        ResponseStatus status = super.parseResponse(jsonObject);

        Logger.v(TAG, "Received response " + jsonObject);

        // Only a SUCCESS from the base parse is examined further; any other status is returned
        // unchanged.
        if (status == ResponseStatus.SUCCESS) {
            String stringType = jsonObject.optString(TYPE);

            // The error and payload checks run before the id check, so such a reply marks this
            // request as failed whatever its id.
            if (!TextUtils.isEmpty(stringType) && stringType.equalsIgnoreCase(ERROR)) {
                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", jsonObject.optString(ERROR));

                // With fCheckError false, the status still becomes FAILURE, but fail is not
                // called.
                if (fCheckError) {
                    fail(error);
                }

                status = ResponseStatus.FAILURE;

            } else if (jsonObject.optJSONObject(PAYLOAD) == null) {
                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", "Payload not found");

                if (fCheckError) {
                    fail(error);
                }

                status = ResponseStatus.FAILURE;

            } else {
                String responseMsgID = jsonObject.optString(ID);

                if (!fIgnoreIDCheck) {
                    // Example: for id 7, a reply id of 7 keeps SUCCESS, while an id of 8 or a
                    // missing id gives IGNORE.
                    if (!TextUtils.isEmpty(responseMsgID) && responseMsgID.equalsIgnoreCase(String.valueOf(id))) {
                        Logger.v(TAG, String.format(Locale.US, "Msg ID = %s myID = %s", responseMsgID, String.valueOf(id)));
                    } else {
                        status = ResponseStatus.IGNORE;
                    }
                }
            }
        }

        return status;
    }
}
