/*
 * Requests the pointer-input socket path from a webOS TV over its WebSocket API. toJson adds a
 * request for the networkinput getPointerInputSocket URI. After the base class accepts a reply,
 * parseResponse passes socketPath to the callback when the reply is a "response" whose returnValue
 * reads "true".
 */
package com.yourcompany.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.yourcompany.internal.ResponseHandler.ResponseStatus;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class WebOsPointerSocketCommand extends WebSocketRequest <String>{

  public static final String CLASS_TAG = "o8";

  public WebOsPointerSocketCommand(ICommandCallback<String> callback) {
    super(callback);
  }

  @Override
  public JSONObject toJson() {

    JSONObject json = super.toJson();

    try {
      json.put("type", "request");
      json.put("uri", "ssap://com.webos.service.networkinput/getPointerInputSocket");
    } catch (JSONException e) {
      // On a JSON error the command fails itself and returns null, so there is no message to send.
      BelsarioError err = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
      fail(err);
      return null;
    }

    return json;
  }

  @Override
  public ResponseStatus parseResponse(JSONObject responseObject) {

    ResponseStatus status = super.parseResponse(responseObject);

    if (status == ResponseStatus.SUCCESS) {
      try {
        JSONObject payload = responseObject.getJSONObject("payload");
        String type = responseObject.getString("type");

        // Any other type or returnValue is treated as a message for someone else and ignored
        // rather than failed.
        if (type.equalsIgnoreCase("response") && payload.getString("returnValue").equalsIgnoreCase("true")) {
          String socketPath = payload.getString("socketPath");

          if (socketPath != null) {
            respond(true, socketPath);
            return ResponseStatus.SUCCESS;
          } else {
            respond(false);
            return ResponseStatus.FAILURE;
          }

        } else {
          return ResponseStatus.IGNORE;
        }
      } catch (JSONException e) {
        // A missing payload, type, returnValue or socketPath key makes getJSONObject or getString
        // throw, which lands here as FAILURE.
        return ResponseStatus.FAILURE;
      }
    } else {
      return status;
    }
  }

}
