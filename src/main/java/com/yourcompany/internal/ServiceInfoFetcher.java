/*
 * Checks a Samsung MSF service by fetching its service URL over HTTP, parsing the body as JSON and
 * copying the TV's fields into the given instance. fetch does the request and parsing on a
 * background thread, then posts the result to the callback on the UI thread. get reads the body
 * and apply maps the fields. Any exception in either step, including a non-200 status or an
 * invalid body, becomes a SERVICE_INFO_FAILED failure.
 */
package com.yourcompany.internal;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Checks a Samsung MSF service: fetches its service URL, which a live TV answers with its device
 * info as JSON, and fills the instance from it. The callback runs on the main thread.
 */
public class ServiceInfoFetcher {

    public static final String TAG = "ServiceInfoFetcher";

    /**
     * Used as both the connect and the read timeout, so a silent TV can take up to about twice
     * this before failing; it is static, so changing it affects every later fetch.
     */
    public static int timeoutMs = 5000;

    public void fetch(final SamsungMsfInstance instance, final ICommandCallback<SamsungMsfInstance> callback) {
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(get(instance.serviceURL));
                    apply(instance, json);
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(instance);
                        }
                    });
                } catch (final Exception e) {
                    Logger.d(TAG, "Service info of " + instance.serviceURL + " not fetched: " + e);
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // e.getMessage() can be null; String.valueOf then gives the text
                            // "null" as the error message.
                            callback.onFailure(BelsarioError.newError("SERVICE_INFO_FAILED", String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        });
    }

    /** Fills the instance from the service info; the TV's own fields sit under "device". */
    public static void apply(SamsungMsfInstance instance, JSONObject json) {
        JSONObject device = json.optJSONObject("device");
        // With no "device" object the top level is read instead, so flat answers still fill the
        // fields.
        if (device == null) {
            device = json;
        }
        // Lookup order: the device's name, then the top-level name, then the value already held;
        // e.g. {"name":"A","device":{}} gives "A".
        instance.friendlyName = device.optString("name", json.optString("name", instance.friendlyName));
        instance.modelName = device.optString("modelName", instance.modelName);
        instance.modelNumber = device.optString("model", instance.modelNumber);
        instance.deviceId = device.optString("id", json.optString("id", instance.deviceId));
        // type and version prefer the top level, the reverse of the device-first order used for
        // the other fields.
        instance.deviceServiceType = json.optString("type", device.optString("type", instance.deviceServiceType));
        instance.deviceVersion = json.optString("version", instance.deviceVersion);
        instance.wifiMac = device.optString("wifiMac", instance.wifiMac);
        instance.modelDetails = device.optString("OS", instance.modelDetails);
        instance.manufacturer = "Samsung";
    }

    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            int code = connection.getResponseCode();
            // Every status other than 200, including other 2xx codes, throws, and fetch reports it
            // as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
