/*
 * Builds a getSystemInformation request through wrapRpcFields and reads the macAddr value from the
 * reply, reporting true or false through the inherited callback. Request building comes before the
 * response handlers, and each step first lets the superclass act and stops if it marked the
 * command failed.
 */
package com.yourcompany.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class MacAddressRequest extends JsonCommand {

	public final String tag2 = MacAddressRequest.class.getSimpleName();

	public String macAddress = null;

	@Override
	public JSONObject buildRequestBody() {
		try {
			JSONObject json = super.buildRequestBody();
			if (super.failed)
				return json;

			JSONObject params0 = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(0, params0);

			json = wrapRpcFields(json, "getSystemInformation", params);
			return json;

		} catch (JSONException e) {
			Logger.w(tag2, "JSONException = " + e.toString());
			// On a build error the caller gets null and the command is failed.
			failWith(e);
			return null;
		}
	}

	@Override
	public void handleSuccess(int i, Header[] headers, byte[] bytes) {
		super.handleSuccess(i, headers, bytes);
		if (super.failed)
			return;

		try {
			// An "error" key takes precedence even if "result" is also present.
			if (super.responseJson.has("error")) {
				Logger.v(tag2, "onSuccess: Got error");
				super.callback.onSuccess(false);
				return;
			} else if (super.responseJson.has("result")) {
				JSONArray result = super.responseJson.getJSONArray("result");
				if (result != null) {
					// An empty result array makes getJSONObject throw, which leads to failWith
					// rather than onSuccess(false).
					JSONObject json = result.getJSONObject(0);
					if (json != null) {
						// Parse array to retrieve the MAC address
						if (json.has("macAddr")) {
							macAddress = json.getString("macAddr");
							Logger.v(tag2, "onSuccess: getNetworkSettings SUCCESS!");
							super.callback.onSuccess(true);
							return;
						}
					}
				}
			}
			// log and fail
			Logger.v(tag2, "onSuccess: unknown error!");
			// Reached when neither key exists or the first result has no macAddr.
			super.callback.onSuccess(false);
		} catch (JSONException e) {
			e.printStackTrace();
			failWith(e);
		}
	}

	@Override
	public void handleFailure(int i, Header[] headers, byte[] bytes,
			Throwable throwable) {
		super.handleFailure(i, headers, bytes, throwable);
		if (super.failed)
			return;

		failWith(throwable);
	}

	public String getMacAddress() {
		return macAddress;
	}
}
