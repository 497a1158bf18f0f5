/*
 * Fetches a device's info document over HTTP and reports whether the request succeeded. action
 * builds a URL from the device's controlUrl and issues an asynchronous GET. The XML response goes
 * to a DeviceInfoXmlHandler built from the same device. The caller's callback receives either true
 * or a GENERIC_ERROR.
 */
package com.yourcompany.internal;

import android.net.Uri;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceInfoCommand extends Command<Boolean> {
    public SsdpInstance2 device;

    public DeviceInfoCommand(SsdpInstance2 d) {
        device = d;
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        DeviceInfoXmlHandler xmlHandler = new DeviceInfoXmlHandler(device);
        // buildUpon().path replaces the whole path and keeps the scheme, host and port; for
        // example, a controlUrl with path /any/path becomes the same host and port with path
        // /query/device-info.
        String deviceInfoUrl = Uri.parse(device.controlUrl).buildUpon().path("/query/device-info").build().toString();

        AsyncHttp.getInstance().get(
                deviceInfoUrl,
                new AsyncXMLHttpResponseHandler<DeviceInfoXmlHandler>(xmlHandler) {
                    // Reports true without checking statusCode; any parsing is left to the XML
                    // handler.
                    public void onSuccess(int statusCode, Header[] headers) {
                        Logger.d(DeviceInfoCommand.this.LOG_TAG, "Success getting deviceinfo");
                        callback.onSuccess(true);
                    }

                    public void onFailure(int i, Header[] headers, Throwable throwable) {
                        Logger.w(DeviceInfoCommand.this.LOG_TAG, "Failed getting deviceinfo");
                        // The status code and Throwable are dropped, so the caller sees only this
                        // fixed message.
                        callback.onFailure(
                                BelsarioError.newError("GENERIC_ERROR",
                                        "ECPDeviceInfoCommand failed"));
                    }
                }
        );
    }

}
