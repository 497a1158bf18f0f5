/*
 * Adapts the raw byte callbacks of AsyncHttpResponseHandler into typed ones. Both final entry
 * points decode the body as UTF-8, try to parse it as one JSON value, and dispatch to the
 * JSONObject, JSONArray or String overload. Subclasses override only the overloads they expect;
 * the others write a warning to the log and do nothing else. The failure overloads differ in
 * argument order: the JSON ones take the Throwable before the payload, the text one takes it
 * after.
 */
package tv.belsario.utils.Async;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

import tv.belsario.utils.Logger;

/**
 * Parses the response body as JSON and calls the overload for what it holds: an object, an array,
 * or else the body as text. Overloads a caller does not override only log.
 */
public class AsyncJSONHttpResponseHandler extends AsyncHttpResponseHandler {

    private static final String TAG = "AsyncJSONHttp";

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Parsing happens on the main Looper, where AsyncHttp delivers, so a large body is parsed
        // on that thread.
        Object parsed = parse(responseBody);
        if (parsed instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) parsed);
        } else if (parsed instanceof JSONArray) {
            onSuccess(statusCode, headers, (JSONArray) parsed);
        } else {
            // Reached for an empty body, a body that is not valid JSON, or a JSON value that is
            // neither object nor array. For example, a body of 42 arrives here as the text "42". A
            // null body arrives as a null string.
            onSuccess(statusCode, headers, text(responseBody));
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Object parsed = parse(responseBody);
        if (parsed instanceof JSONObject) {
            onFailure(statusCode, headers, error, (JSONObject) parsed);
        } else if (parsed instanceof JSONArray) {
            onFailure(statusCode, headers, error, (JSONArray) parsed);
        } else {
            // Here the text overload takes the string before the Throwable, the reverse of the
            // JSON failure overloads above, so an override must match this order.
            onFailure(statusCode, headers, text(responseBody), error);
        }
    }

    private static String text(byte[] body) {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    private static Object parse(byte[] body) {
        String text = text(body);
        // A null, empty or whitespace-only body skips parsing, so a 204 with no content reaches
        // the text overload.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // nextValue returns whatever single value the text starts with. Callers check only for
            // JSONObject and JSONArray, so other results count as text.
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // Malformed JSON is not an error here; it falls through to the text overload with the
            // raw body.
            return null;
        }
    }

    /**
     * Default overloads only log at warn level, so a response shape a subclass did not expect
     * shows up in the log and is otherwise ignored.
     */
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Logger.w(TAG, "Unhandled JSON object response, status " + statusCode);
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Logger.w(TAG, "Unhandled JSON array response, status " + statusCode);
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.w(TAG, "Unhandled text response, status " + statusCode);
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Logger.w(TAG, "Unhandled failure with JSON object, status " + statusCode);
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        Logger.w(TAG, "Unhandled failure with JSON array, status " + statusCode);
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.w(TAG, "Unhandled failure, status " + statusCode);
    }
}
