/*
 * Builds the app's launch URL from its parts and turns the HTTP answer into the Boolean result of
 * the command. Transport errors and unexpected status codes both end in onFailure, with different
 * error codes.
 */
package com.yourcompany.internal;

import android.net.Uri;

import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Starts a DIAL app: POSTs to the app's URL (controlUrl + appName) with the launch parameters as
 * query parameters. 201 (started) or 200 (already running) count as launched; any other answer
 * fails the attempt, so the command's retries run again.
 */
public class DialLaunchCommand extends Command<Boolean> {

    public final String appName;
    public final String controlUrl;
    public final Map<String, String> queryParams;

    public DialLaunchCommand(String appName, String controlUrl, Map<String, String> queryParams) {
        this.appName = appName;
        this.controlUrl = controlUrl;
        this.queryParams = queryParams;
    }

    public String buildUrl() {
        Uri.Builder builder = Uri.parse(controlUrl + appName).buildUpon();
        if (queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                // appendQueryParameter percent-encodes each key and value. For example, {"a": "x
                // y"} adds "?a=x%20y".
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        // The POST has no body. Everything is in the URL.
        AsyncHttp.getInstance().post(buildUrl(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 201 || statusCode == 200) {
                    callback.onSuccess(true);
                } else {
                    // Another code that reaches the success handler fails as COMMAND_FAILED, with
                    // the code in the message.
                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
                            "DIAL launch of " + appName + " answered " + statusCode));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The exception's message is used when there is one. Otherwise the message carries
                // the status code.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                        error != null ? error.getLocalizedMessage() : "DIAL launch of " + appName + " failed: " + statusCode));
            }
        });
    }
}
