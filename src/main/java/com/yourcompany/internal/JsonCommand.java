/*
 * Base JSON-over-HTTP command: action builds cookie headers and a body holding this request's id,
 * posts them through AsyncHttp and routes the reply to handleSuccess or handleFailure. Any step
 * that fails goes through failWith, which sets the failed flag that action checks after each build
 * step and reports COMMAND_FAILED to the stored callback. A successful reply must be status 200
 * with a JSON body echoing the same id. The setters chain to configure url, cookie and nickname
 * before action runs, while wrapRpcFields and extractCookie help shape method calls and pull the
 * auth part out of a cookie string.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class JsonCommand extends Command<Boolean> {

    public static final String MSG_APP_NOT_EXIST = "App does not exist!";
    public static final String MSG_NULL_COOKIE   = "Null auth cookie";
    public static final String MSG_UNEXPECTED_SUCCESS = "Unexpected success code";

    public static final String KEY_CLIENT_ID    = "clientid";
    public static final String KEY_NICKNAME     = "nickname";
    public static final String KEY_FUNCTION     = "function";
    public static final String KEY_VALUE        = "value";
    public static final String KEY_LEVEL        = "level";
    public static final String KEY_METHOD       = "method";
    public static final String KEY_PARAMS       = "params";

    public static final String KEY_COOKIE       = "cookie";
    public static final String KEY_ID           = "id";
    public static final String KEY_VERSION      = "version";
    public static final String KEY_URI          = "uri";
    public static final String KEY_DATA         = "data";

    public static final String CONTENT_TYPE_JSON        = "application/json";

    public static final String METHOD_ACT_REGISTER      = "actRegister";
    public static final String METHOD_SET_ACTIVE_APP    = "setActiveApp";
    public static final String METHOD_GET_SYSTEM_INFO   = "getSystemInformation";
    public static final String METHOD_GET_NETWORK_SETTINGS = "getNetworkSettings";
    public static final String METHOD_SET_WOL_MODE      = "setWolMode";
    public static final String METHOD_GET_WOL_MODE      = "getWolMode";
    public static final String METHOD_TERMINATE_APPS    = "terminateApps";
    public static final String METHOD_GET_PLAYING_CONTENT_INFO = "getPlayingContentInfo";

    public static final String CLIENT_NAME          = "Belsario Remote";
    public static final String CLIENT_DISPLAY_NAME  = "Belsario Remote";

    /**
     * Shared across all instances; each new command takes the current value and advances it, so
     * the first two commands get ids 1 and 2.
     */
    public static int nextRequestId = 1;

    public final String tag = JsonCommand.class.getSimpleName();
    public String url;
    public String cookie;
    public String nickname;
    public boolean failed;
    public ICommandCallback<Boolean> callback;
    public int id = nextRequestId++;
    public String responseBody;
    public String errorBody;
    public JSONObject responseJson;


    public JsonCommand setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public JsonCommand setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public JsonCommand setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        // The callback is stored first so failures raised while building headers or body can reach
        // it.
        this.callback = callback;
        HashMap<String, String> headers = getHeaders();
        // failed is set by failWith; a null cookie or a JSON error stops the request here, after
        // the failure was already reported.
        if (failed) {
            return;
        }
        JSONObject data = buildRequestBody();
        if (failed) {
            return;
        }
        Logger.v(tag, "Action: sending message =" + data.toString());
        AsyncHttp.getInstance().postJSON(url, headers, data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                handleSuccess(i, headers, bytes);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handleFailure(i, headers, bytes, throwable);
            }
        });
    }

    /**
     * Marks the command failed and, if a callback is set, reports COMMAND_FAILED with the
     * throwable's localized message; with no callback only the flag changes.
     */
    public void failWith(Throwable throwable) {
        failed = true;
        if (callback != null) {
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", throwable.getLocalizedMessage()));
        }
    }

    /**
     * Subclasses can override this to change headers; by default a cookie is required.
     */
    public HashMap<String, String> getHeaders() {
        return buildHeadersWithCookie();
    }

    public JSONObject buildRequestBody() {
        JSONObject request = new JSONObject();

        try {
            // The id is what handleSuccess later expects to see echoed in the reply.
            request.put(KEY_ID, id);
        } catch (JSONException e) {
            Logger.w(tag, "JSONException = " + e.toString());
            failWith(e);
            return null;
        }
        return request;
    }

    public void handleSuccess(int i, Header[] headers, byte[] bytes) {
        responseBody = null;
        if (bytes != null) {
            responseBody = new String(bytes);
            Logger.v(tag, "onSuccess: response = " + responseBody);
        }

        Logger.v(tag, "onSuccess: status code = " + i);
        for (Header header : headers) {
            Logger.v(tag, "onSuccess: header name=" + header.getName() + " value=" + header.getValue());
        }

        // Only status 200 with a body is accepted; for example, a 204 with no body fails with
        // "Unexpected success code : 204".
        if (i == 200 && responseBody != null) {
            try {
                responseJson = new JSONObject(responseBody);
                // A missing or different id fails the command; with a matching id the parsed
                // object stays in responseJson and the method returns without calling the
                // callback.
                if (!responseJson.has(KEY_ID)) {
                    Logger.v(tag, "Did not find ID key in response!");
                    failWith(new Exception("No ID"));
                    return;
                }
                int idrsp = responseJson.getInt(KEY_ID);
                if (id != idrsp) {
                    Logger.v(tag, "Did not find correct ID value in response!");
                    failWith(new Exception("Wrong ID"));
                    return;
                }
            } catch (JSONException e) {
                failWith(e);
                return;
            }
        } else {
            failWith(new Exception(String.format("%s : %d", MSG_UNEXPECTED_SUCCESS, i)));
            return ;
        }
    }

    /**
     * Logs the status and headers and keeps any body in errorBody; the callback is not called from
     * here.
     */
    public void handleFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        Logger.v(tag, "onFailure: status code = " + i);
        if (headers != null) {
            for (Header header : headers) {
                Logger.v(tag, "onFailure: header name=" + header.getName() + " value=" + header.getValue());
            }
        }

        errorBody = null;
        if (bytes != null) {
            errorBody = new String(bytes);
            Logger.v(tag, "onFailure: error = " + errorBody);
        }
    }

    public HashMap<String, String> buildHeadersWithCookie() {
        if (cookie == null) {
            Logger.v(tag, "No cookie to set in header!");
            failWith(new Exception(MSG_NULL_COOKIE));
            return null;
        }
        // The result is Content-Type application/json plus the cookie under the key "cookie".
        HashMap<String, String> headers = defaultHeaders();
        headers.put(KEY_COOKIE, cookie);
        return headers;
    }

    public HashMap<String, String> defaultHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", CONTENT_TYPE_JSON);
        return headers;
    }

    /**
     * A null method becomes an empty string and null params an empty array; version is always
     * "1.0". The same object is returned even if a put fails, with the failure reported through
     * failWith.
     */
    public JSONObject wrapRpcFields(JSONObject json, String method, JSONArray params) {
        if (method == null) {
            method = "";
        }
        if (params == null) {
            params = new JSONArray();
        }
        try {
            json.put(KEY_METHOD, method);
            json.put(KEY_PARAMS, params);
            json.put(KEY_VERSION, "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
            failWith(e);
        }
        return json;
    }

    /**
     * Returns the first ';'-separated field that starts with "auth", untrimmed: "auth=x;path=/"
     * gives "auth=x", while "path=/; auth=x" gives null because that field begins with a space.
     */
    public String extractCookie(String combinedCookie) {
        String[] fields = combinedCookie.split(";");
        for (String f : fields) {
            if (f.startsWith("auth")) {
                Logger.v(tag, "Cookie = " + f);
                return f;
            }
        }
        return null;
    }
}
