/*
 * Builds a registration request and turns the reply into a yes/no answer for the caller.
 * buildRequestBody adds an "actRegister" call whose params hold a private-level client entry and a
 * Wake on LAN option set to "no". On a successful reply, the first Set-Cookie header is found, its
 * extracted value is stored in cookie, and then the callback gets true. A 401 reply whose JSON
 * body carries this command's id and error code 401 gives the callback false. Any other 401 body,
 * or one that does not parse, goes to failWith.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * An internal command that registers the client and retrieves the auth cookie.
 */
public class AuthCookieRequest extends JsonCommand {
    public final String logTag = AuthCookieRequest.class.getSimpleName();

    @Override
    public HashMap<String, String> getHeaders() {
        return defaultHeaders();
    }

    @Override
    public JSONObject buildRequestBody() {
        try {
            JSONObject postData = super.buildRequestBody();
            // Fields are added only while the base body has not set failed; otherwise the base
            // result is returned as it is.
            if (!failed) {
                JSONObject clientObj = new JSONObject();
                clientObj.put("clientid", "Belsario Remote");
                clientObj.put("nickname", "Belsario Remote");
                clientObj.put("level", "private");

                // Turn off WOL [Wake on LAN]
                JSONObject wolObj = new JSONObject();
                wolObj.put("function", "WOL");
                wolObj.put("value", "no");

                JSONArray optionsArray = new JSONArray();
                optionsArray.put(0, wolObj);

                JSONArray paramsArray = new JSONArray();
                paramsArray.put(0, clientObj);
                // The params array is positional: the client entry must stay at index 0 and the
                // options array at index 1.
                paramsArray.put(1, optionsArray);

                postData = wrapRpcFields(postData, "actRegister", paramsArray);
            }

            return postData;
        } catch (JSONException e) {
            Logger.w(logTag, "JSONException = " +  e.toString());
            failWith(e);
        }

        // Reached only after a JSONException has been passed to failWith, so callers get null in
        // that case.
        return null;
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
        super.handleSuccess(statusCode, headers, response);
        // The loop ends at the first Set-Cookie header, matched without regard to case, so later
        // ones are not read.
        if (!failed && headers != null) {
            for ( Header h : headers ) {
                Logger.v(logTag, "header name=" + h.getName());
                if ( h.getName().equalsIgnoreCase("Set-Cookie") ) {
                    cookie = extractCookie(h.getValue());
                    Logger.v(logTag, "onSuccess: found AuthCookie");
                    callback.onSuccess(true);
                    break;
                }
            }
        }
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        super.handleFailure(statusCode, headers, errorResponse, error);
        // Other status codes, and a 401 without a body, are left to the base handler alone.
        if (!failed && statusCode == 401 && errorBody != null ) {
            try {
                // Check for correct transaction ID
                JSONObject errorResObj = new JSONObject(errorBody);
                Logger.v(logTag, "Error =" + errorBody);
                // getInt throws JSONException when id is absent or not a number, and the catch
                // below handles it.
                int errorId = errorResObj.getInt("id");
                if (id != errorId) {
                    Logger.v(logTag, "Not our transaction ID!");
                    failWith(new Exception("Wrong ID"));
                    return;
                } else {
                    Logger.v(logTag, "Found my transaction ID!");
                }

                // Check for correct error_code
                JSONArray errorArray = errorResObj.getJSONArray("error");
                // Example: a body of {"id": 7, "error": [401]} for a command whose id is 7 passes
                // both checks and yields onSuccess(false).
                int error_code = errorArray.getInt(0);
                if (401 == error_code) {
                    Logger.v(logTag, "Found error code 401!");
                } else {
                    Logger.v(logTag, "Didn't find error code 401 but got error=" + error_code);
                    failWith(new Exception("Unkown Error Code " + error_code));
                    return;
                }

                // Reached only when the body parses with our transaction ID and error code 401.
                callback.onSuccess(false);
            } catch (JSONException e) {
                failWith(e);
            }
        }
    }
}
