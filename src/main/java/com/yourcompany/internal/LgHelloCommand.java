/*
 * Builds the "hello" WebSocket message for an LG TV and recognizes its reply. toJson adds type
 * "hello" to the base request. parseResponse first lets the base handler filter the reply and
 * fails with the reply's "error" text. It completes the callback with the whole reply only when
 * that reply is a hello carrying a payload deviceOSVersion.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.yourcompany.internal.ResponseHandler.ResponseStatus;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LgHelloCommand extends WebSocketRequest<JSONObject> {

  public LgHelloCommand(ICommandCallback<JSONObject> callback) {
    super(callback);
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();

    try {
      // If this put throws, the error is only logged and the request is returned without a type.
      json.put("type", "hello");
    } catch (JSONException e) {
      Logger.e(TAG, e.getLocalizedMessage());
    }

    Logger.v(TAG, "LG Hello request = " + json);

    return json;
  }

  @Override
  public ResponseStatus parseResponse(JSONObject response) {
    ResponseStatus status = super.handleResponse(true, false, response);
    if (status == ResponseStatus.IGNORE) {
      return status;
    }

    if (status == ResponseStatus.FAILURE) {
      Logger.v(TAG, "Got unknown error during get device info");
      BelsarioError err = BelsarioError.newError("WEB_SOCKET_ERROR", response.optString("error"));
      fail(err);
      return status;
    }

    String type = getType(response);
    String deviceOsVersion = getDeviceOsVersion(response);

    // For example, {"type":"hello","payload":{"deviceOSVersion":"x"}} succeeds; a hello without
    // payload gives an empty version and is returned as IGNORE, not failed.
    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(deviceOsVersion) && type.equalsIgnoreCase("hello")) {
      respond(true, response);
      status = ResponseStatus.SUCCESS;
    } else {
      Logger.w(TAG, "Unexpected case for response=" + response);
      status = ResponseStatus.IGNORE;
    }

    return status;
  }

  public final String getType(JSONObject response) {
    return response.optString("type");
  }

  /**
   * Yields "" both when there is no payload object and when the key is missing, so callers test
   * with isEmpty rather than for null.
   */
  public final String getDeviceOsVersion(JSONObject response) {
    String deviceOsVersion = "";

    JSONObject payload = response.optJSONObject("payload");
    if (payload != null) {

      deviceOsVersion =  payload.optString("deviceOSVersion");
    }

    return deviceOsVersion;
  }
}
