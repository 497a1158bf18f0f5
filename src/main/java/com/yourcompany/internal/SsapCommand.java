/*
 * Base for JSON request/response commands. toJson stamps each request with a fresh numeric id from
 * a class-wide counter, and parseResponse filters incoming messages after the base handler accepts
 * them. Channel connect and ready events are ignored. An error event, or a message lacking id or
 * result, fails the callback. A message whose id differs from this request's is ignored, so the
 * caller keeps reading.
 */
package com.yourcompany.internal;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SsapCommand<T> extends ResponseHandler<T> {

    public static final String TAG = "ye";

    public static final String EVENT_KEY = "event";
    public static final String ERROR_EVENT = "ms.error";

    public static final String ID_KEY = "id";
    public static final String RESULT_KEY = "result";
    public static final String METHOD_KEY = "method";

    public static final String APP_START_EVENT = "ms.application.start";
    public static final String WEBAPP_START_EVENT = "ms.webapplication.start";
    public static final String APP_STOP_EVENT = "ms.application.stop";
    public static final String WEBAPP_STOP_EVENT = "ms.webapplication.stop";

    public static final String CHANNEL_CONNECT_EVENT = "ms.channel.connect";
    public static final String CHANNEL_READY_EVENT = "ms.channel.ready";

    /**
     * Set by toJson; before that it is 0, which no counter value matches because the counter
     * starts at 1.
     */
    public long requestId; //unique id for this request

    /**
     * Shared by every command regardless of type parameter; it grows by one per toJson call and is
     * not reset here.
     */
    public static long nextRequestId = 1;

    public SsapCommand(ICommandCallback<T> callback) {
        super(callback);
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject requestJson = super.toJson();
            // Each toJson call takes a new id and only the latest is matched. If the first call
            // sends "1" and a second sends "2", a reply with id "1" is then ignored.
            long requestId = nextRequestId;
            nextRequestId++;
            this.requestId = requestId;
            requestJson.put(ID_KEY, String.valueOf(requestId));

            return requestJson;
        } catch (JSONException e) {
            // Returns null without notifying the callback.
            return null;
        }
    }

    @Override
    public ResponseStatus parseResponse(JSONObject json) {
        // The one-argument form always checks the id; callers pass true to the two-argument form
        // to accept any id.
        return parseResponse(false, json);
    }

    public ResponseStatus parseResponse(boolean ignoreId, JSONObject json) {
        ResponseStatus parsedMessageStatus = super.parseResponse(json);
        Logger.v(TAG, "handleJSONResponse() - " + json.toString());
        if (parsedMessageStatus == ResponseStatus.SUCCESS) {
            try {
                //ignore connect and ready messages
                if (json.has(EVENT_KEY)) {
                    // Event names are compared case-insensitively.
                    if (json.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_CONNECT_EVENT) || json.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_READY_EVENT)) {

                        return ResponseStatus.IGNORE;
                    }
                }

                // The error and missing-key checks run before the id check, so an error message
                // meant for another request still fails this command.
                if (json.has(EVENT_KEY) && json.getString(EVENT_KEY).equalsIgnoreCase(ERROR_EVENT)) {

                    Logger.v((TAG), "handleJSONResponse : received JSON error response - " + json.toString());
                    fail(BelsarioError.newError("GENERIC_ERROR", "Got JSON error response"));
                    return ResponseStatus.FAILURE;

                } else if (!json.has(ID_KEY) || !json.has(RESULT_KEY)) {
                    Logger.v((TAG), "handleJSONResponse : received JSON error response - " + json.toString());
                    fail(BelsarioError.newError("GENERIC_ERROR", "ID or result not found"));
                    return ResponseStatus.FAILURE;
                }

                if (!ignoreId) {
                    // ignore if no match.
                    String messageId = json.getString(ID_KEY);
                    // The numeric id is compared as a string; requestId 12 matches only "12".
                    if (messageId == null || !messageId.equalsIgnoreCase(String.valueOf(requestId))) {
                        return ResponseStatus.IGNORE;
                    }
                }

                return ResponseStatus.SUCCESS;

            } catch (JSONException e) {
                return ResponseStatus.FAILURE;
            }
        }

        return parsedMessageStatus;
    }
}
