/*
 * setScreen wraps the four values in a SetRsvpCommand and executes it with the callback. action
 * builds {"data":{...}} with the app, screen type and id, this device's id and an optional applet
 * id, and posts it asynchronously. The callback succeeds only for HTTP 200 with a body whose
 * "status" is "success" in any letter case; every other path reports failure.
 */
package com.yourcompany.internal;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Posts the screen selection to SET_URL under the backend base URL (ConfigManager's URL mode).
 * setScreen allows 3 retries of the command.
 */
public class SetScreenClient {

    public static final String TAG = "aa";

    /**
     * Appended to the base URL as is, with no separator handling.
     */
    public static final String SET_URL = "/screen/set";

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_SCREEN_DEVICE_TYPE = "screen_device_type";
    public static final String KEY_SCREEN_DEVICE_ID = "screen_device_id";
    public static final String KEY_REMOTE_DEVICE_ID = "remote_device_id";
    public static final String KEY_VGA_APPLET_ID = "vga_applet_id";
    public static final String KEY_DATA = "data";
    /**
     * Read from the top level of the response body, not from inside data.
     */
    public static final String KEY_STATUS = "status";

    public static final String VALUE_SUCCESS = "success";

    public SetScreenClient() {
    }

    public void setScreen(String appId, String vgaAppletId, String deviceType, String deviceId, ICommandCallback<Boolean> cb) {
        SetRsvpCommand setRSVPCmd = new SetRsvpCommand(appId, vgaAppletId, deviceType, deviceId);
        setRSVPCmd.setRetries(3).execute(cb);
    }

    public class SetRsvpCommand extends Command<Boolean> {

        public String appId = null;
        public String vgaAppletId = null;
        public String deviceType = null;
        public String deviceId = null;

        public SetRsvpCommand(String appId, String vgaAppletId, String deviceType, String deviceId) {
            super();

            this.appId = appId;
            this.vgaAppletId = vgaAppletId;
            this.deviceId = deviceId;
            this.deviceType = deviceType;

            Logger.v(super.LOG_TAG, "DeviceType=" + this.deviceType + " DeviceId=" + this.deviceId);
        }

        public void action(final ICommandCallback<Boolean> callback) {
            Logger.v(super.LOG_TAG, "In SetRSVPCommand");

            JSONObject postData = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put(KEY_APP_ID, appId);
                data.put(KEY_SCREEN_DEVICE_TYPE, deviceType);
                data.put(KEY_SCREEN_DEVICE_ID, deviceId);
                // Always this device's ID from ConfigManager, never a caller value.
                data.put(KEY_REMOTE_DEVICE_ID, ConfigManager.getInstance().getDeviceID());

                // Left out of the request when null. The other keys are put unconditionally, and
                // org.json drops a key whose value is null.
                if (vgaAppletId != null) {
                    data.put(KEY_VGA_APPLET_ID, vgaAppletId);
                }

                postData.put(KEY_DATA, data);
                Logger.v(super.LOG_TAG, "RSVP request = " + postData.toString());
            } catch (JSONException je) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", je.getLocalizedMessage()));
            }

            String baseUrl = ConfigManager.getInstance().getUrlMode().getBaseUrl();
            // A null base URL fails before any request is sent.
            if (baseUrl == null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No backend URL set for RSVP"));
                return;
            }
            // The response arrives later on the HTTP handler; action itself returns right after
            // posting.
            AsyncHttp.getInstance().postJSON(baseUrl + SET_URL, postData, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = null;
                    if (responseBody != null) {
                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        response = new String(responseBody);
                    }

                    // Examples: 200 with {"status":"SUCCESS"} succeeds; 200 with
                    // {"status":"error"} fails with GENERIC_ERROR; a 200 body lacking status makes
                    // getString throw, also GENERIC_ERROR; 204 or a null body fails with
                    // COMMAND_FAILED.
                    if (statusCode == 200 && response != null) {
                        try {
                            Logger.v(SetRsvpCommand.this.LOG_TAG, "Response =" + response);
                            JSONObject responseJSON = new JSONObject(response);
                            String status = responseJSON.getString(KEY_STATUS);
                            if (VALUE_SUCCESS.equalsIgnoreCase(status)) {
                                Logger.v(SetRsvpCommand.this.LOG_TAG, "Success!");
                                callback.onSuccess(true);
                            } else {
                                Logger.v(SetRsvpCommand.this.LOG_TAG, "Got success but got wrong json");
                                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Received incorrect JSON response"));
                            }
                        } catch (JSONException je) {
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", je.getLocalizedMessage()));
                        }
                    } else {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Incorrect status code"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A null error falls back to a fixed message.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", error != null ? error.getLocalizedMessage() : "Unknown error setting RSVP"));
                }
            });
        }
    }
}
