/*
 * Asks a device whether an app is installed by fetching its app list from the device's control URL
 * plus "query/apps" and reporting a Boolean to the callback. The XML handler is given to the
 * response handler for parsing, and its found flag is read only once the request succeeds.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks whether the app with the given id is installed on the device.
 */
public class AppInstallCheckCommand extends Command {

    public SsdpInstance2  device;
    public String         appId;

    public AppInstallCheckCommand(SsdpInstance2 device, String appId) {
        this.device    = device;
        this.appId     = appId;
    }

    @Override
    public void action(final ICommandCallback cb) {

        // Rejects the call before any request is made; a null control URL would otherwise produce
        // the URL "nullquery/apps".
        if (appId == null || device == null || device.controlUrl == null) {
            cb.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service or appId is null"));
            return;
        }

        // parses the query/apps response looking for the app id
        final AppIdXmlHandler appIdHandler = new AppIdXmlHandler(appId);

        String appsUrl = device.controlUrl + "query/apps";
        Logger.v(LOG_TAG, "Querying for app url " + appsUrl);
        AsyncHttp.getInstance().get(appsUrl, new AsyncXMLHttpResponseHandler<AppIdXmlHandler>(appIdHandler) {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                // found stays false when the id never appears, so a successful request for an
                // absent app reports false rather than a failure.
                boolean installed = appIdHandler.found;
                Logger.d(LOG_TAG, "Success: app with id " + appId + " installed? " + installed);
                cb.onSuccess(installed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                Logger.w(LOG_TAG, "Failed query apps command");
                // Any HTTP or transport failure maps to this one generic error; the status code
                // and throwable are not passed on.
                cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error check if app is available"));
            }
        });

    }
}
