/*
 * Wraps an ICommandCallback so that a command reports its outcome once. respond and fail share one
 * responded flag: whichever is called first reaches the callback, and later calls are only logged
 * as duplicates. Subclasses can override toJson and parseResponse, which by default give an empty
 * object and SUCCESS.
 */
package com.yourcompany.internal;

import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Base command that delivers at most one response to its callback
 */
public class ResponseHandler<ResponseType> {

    public static final String TAG = "WSCommand";

    public ICommandCallback<ResponseType> callback;

    /**
     * Set after the first respond or fail even when callback is null, so any later call still
     * counts as a duplicate.
     */
    public boolean responded;

    public enum ResponseStatus {
        SUCCESS,
        FAILURE,
        IGNORE
    }

    public ResponseHandler(ICommandCallback<ResponseType> callback) {
        this.callback = callback;
    }

    public JSONObject toJson() {
        return new JSONObject();
    }

    public ResponseStatus parseResponse(JSONObject message) {
        return ResponseStatus.SUCCESS;
    }

    public void respond(boolean response) {
        respond(response, null);
    }

    public void respond(boolean result, ResponseType response) {
        if (!responded) {
            if (callback != null) {
                callback.onSuccess(response);
            }
            responded = true;
        } else {
            Logger.w(TAG, "Duplicate command response ignored!");
        }
    }

    public void fail(BelsarioError error) {
        if (!responded) {
            if (callback != null) {
                callback.onFailure(error);
            }
            responded = true;
        } else {
            Logger.w(TAG, "Duplicate command response ignored!");
        }
    }
}
