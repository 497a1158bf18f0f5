/*
 * Asks a screen device over HTTP whether this app is still paired with it, and reports the answer
 * as a Boolean through the command callback. The auth key stored for the discovered service's UUID
 * goes in the AUTH header of a GET to the device's pairing status path. A 200 with a JSON object
 * body means paired. A missing key, a 403 or a non-object body all mean not paired. Incomplete
 * config and other HTTP failures are reported as errors instead.
 */
package com.yourcompany.internal;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckPairingCommand2 extends ScreenDeviceUrlCommand<Boolean> {

  public CheckPairingCommand2(final ScreenDeviceConfig screenDeviceConfig, SsdpInstance serviceInfo, String description) {
    super(screenDeviceConfig, serviceInfo, description);
  }

  @Override
  public void action(final ICommandCallback<Boolean> callback) {

    // Incomplete config fails before any key lookup or network call, so the caller gets an error
    // rather than false.
    if (isConfigIncomplete()) {
      BelsarioError err = BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid.");
      callback.onFailure(err);
      return;
    }

    String clientKey = null;
    if (serviceInfo != null && serviceInfo.serviceUuid != null) {
      clientKey = PreferenceStore.getSmartcastAuth(serviceInfo.serviceUuid);
    }

    // With no UUID or no stored key there is nothing to authenticate with, so the answer is false
    // and no request is sent.
    if (clientKey == null) {
      callback.onSuccess(false);
      return;
    }

    final String statusUrl = getUrl() + "/pairing/status";
    Logger.v(LOG_TAG, "Pairing status URL = " + statusUrl);

    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    headers.put("Accept", "*/*");
    // The device judges pairing from this key alone; nothing else identifying the client is sent.
    headers.put("AUTH", clientKey);

    AsyncHttp.getInstance().get(statusUrl, headers, new AsyncJSONHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        // A JSON object body counts as paired only with status 200; any other status delivered
        // here yields false.
        if (statusCode == 200) {
          callback.onSuccess(true);
        } else {
          callback.onSuccess(false);
        }
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        callback.onSuccess(false);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String response) {
        callback.onSuccess(false);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
        // A 403 is the device rejecting the key, so it becomes an ordinary false result and
        // callers see not paired rather than a failure.
        if (statusCode == 403) {
          callback.onSuccess(false);
        } else {
          Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONObject");
          // Falls back to a fixed message when the HTTP layer supplies no throwable.
          String errMsg = (throwable != null) ? throwable.getLocalizedMessage() : "SmartCast pairing status error";
          BelsarioError vzbError = BelsarioError.newError("COMMAND_FAILED", errMsg);
          callback.onFailure(vzbError);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        if (statusCode == 403) {
          callback.onSuccess(false);
        } else {
          Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONArray");
          String errMsg = (throwable != null) ? throwable.getLocalizedMessage() : "SmartCast pairing status error";
          BelsarioError vzbError = BelsarioError.newError("COMMAND_FAILED", errMsg);
          callback.onFailure(vzbError);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (statusCode == 403) {
          callback.onSuccess(false);
        } else {
          Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and responseString = " + responseString);
          String errMsg = (throwable != null) ? throwable.getLocalizedMessage() : "SmartCast pairing status error";
          BelsarioError vzbError = BelsarioError.newError("COMMAND_FAILED", errMsg);
          callback.onFailure(vzbError);
        }
      }
    }, true);
  }
}
