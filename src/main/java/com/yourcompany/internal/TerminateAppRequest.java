/*
 * A JSON command whose request body is wrapped as a "terminateApps" RPC call with no parameters;
 * it reports true on success and a COMMAND_FAILED error on failure. Each step runs the base
 * handling first and acts only if the base has not marked the command failed.
 */
package com.yourcompany.internal;

import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Request that terminates the apps running on the device.
 */
public class TerminateAppRequest extends JsonCommand {

    public final String simpleName = TerminateAppRequest.class.getSimpleName();

    @Override
    public JSONObject buildRequestBody() {
        JSONObject jsonObject = super.buildRequestBody();
        // If the base build set failed, the body is returned without the RPC wrapping.
        if (!failed) {
            jsonObject = wrapRpcFields(jsonObject, "terminateApps", null);
        }

        return jsonObject;
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        if (!failed) {
            // The callback reports success only when the base success handling left failed unset.
            callback.onSuccess(true);
        }
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);

        if (!failed) {
            // When no throwable is given, a fixed message replaces the error's localized text.
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", (error != null ? error.getLocalizedMessage() : "Unknown error terminating Scalar app")));
        }
    }
}
