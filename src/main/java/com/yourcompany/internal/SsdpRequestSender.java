/*
 * Downloads the device description from an SSDP location URL and completes the discovered service
 * instance before handing it back. fetchServiceInfo wraps the work in a FetchServiceInfoCommand
 * that runs with retries. On a successful fetch the handler rejects DIAL hits whose manufacturer
 * and model are both unknown. It then sets the control URL by search target: the Application-URL
 * header for DIAL, the description URL for Roku ECP, and a built address for Sony ScalarWebAPI.
 * For Roku, an extra ECP device-info query runs when config allows, but its outcome never turns
 * success into failure.
 */
package com.yourcompany.internal;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Fetches the device description of services found via SSDP
 *
 */
public class SsdpRequestSender {

    public static final String TAG = "oa";

    /** Setting: the port of a Sony TV's ScalarWebAPI at http://{ip}/sony (default 80). */
    public static volatile int sonyScalarPort = Integer.getInteger("belsario.sony.port", 80);

    /**
     * Config path of a boolean; when the path is absent the ECP query defaults to on.
     */
    public static final String SHOULD_QUERY_ECP_PATH = "data.items.discoveryModule.scanners" +
            ".ssdp.shouldQueryECP";
    /**
     * Passed to setRetries for both the description fetch and the ECP query.
     */
    public final int retryCount = 2;

    public void fetchServiceInfo(String locationUrl, SsdpInstance2 serviceInstance,
                                 final ICommandCallback<SsdpInstance2> callback) {

        Command fetchServiceInfoCommand =
                new FetchServiceInfoCommand(serviceInstance, locationUrl);
        (fetchServiceInfoCommand).setRetries(retryCount).execute(callback);
    }

    /**
     * Mutates the given instance in place and hands that same object to the callback, so the
     * caller's reference sees every field set here.
     */
    public class FetchServiceInfoCommand extends Command<SsdpInstance2> {

        public SsdpInstance2 serviceInstance;

        public String url;

        public FetchServiceInfoCommand(SsdpInstance2 serviceInstance, String url) {
            this.serviceInstance = serviceInstance;
            this.url = url;
        }

        @Override
        public void action(final ICommandCallback<SsdpInstance2> callback) {

            final long start = System.currentTimeMillis();

            // The parser is built on the same instance that onSuccess reads and the callback
            // receives.
            DeviceDescriptionParser parser = new DeviceDescriptionParser(serviceInstance);

            AsyncXMLHttpResponseHandler<DeviceDescriptionParser> handler = new AsyncXMLHttpResponseHandler<DeviceDescriptionParser>(parser) {

                @Override
                public void onSuccess(int statusCode, Header[] headers) {

                    final long end = System.currentTimeMillis();

                    // ST = DIAL (urn:dial-multiscreen-org:service:dial:1), but ST exists without
                    // manufacturer and model name
                    // Treat this as a failure
                    if (serviceInstance.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
                        if (serviceInstance.manufacturer.equalsIgnoreCase("UNKNOWN")
                                && serviceInstance.modelName.equalsIgnoreCase("UNKNOWN")) {
                            BelsarioError err = BelsarioError.newError("COMMAND_FAILED", "Incomplete " +
                                    "DIAL service");
                            callback.onFailure(err);
                            return;
                        }
                    }

                    if (serviceInstance.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
                        // Fetch control URL from application URL in case of DIAL discovery
                        if (headers != null) {
                            // The header name is matched ignoring case; with several
                            // Application-URL headers the last wins, and with none controlUrl
                            // keeps its prior value.
                            for (Header header : headers) {
                                if (header.getName().equalsIgnoreCase("Application-URL")) {
                                    serviceInstance.controlUrl = header.getValue();
                                }
                            }
                        }

                        Logger.v(LOG_TAG, "Found DIAL service");
                        Logger.v(LOG_TAG, serviceInstance.toDetailedString());
                    }

                    if (serviceInstance.searchTarget
                            .equalsIgnoreCase("roku:ecp")) {
                        // For Roku the description URL itself is used as the control URL.
                        serviceInstance.controlUrl = serviceInstance.xmlUrl;
                    }

                    if (serviceInstance.searchTarget
                            .equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
                        serviceInstance.controlUrl = "http://" + serviceInstance.ipAddress
                                + (sonyScalarPort == 80 ? "" : ":" + sonyScalarPort) + "/sony";
                    }

                    // Runs for every service that passed the DIAL check, before the optional ECP
                    // query.
                    serviceInstance.useIpAsInternalMapId();

                    // Read on each successful fetch, so a config change applies to the next
                    // description fetched.
                    final Boolean shouldQueryECP = JSONReader.getBoolean(ConfigManager.getInstance().getJson(),
                            SHOULD_QUERY_ECP_PATH, true);

                    if (serviceInstance.searchTarget.equalsIgnoreCase("roku:ecp") && shouldQueryECP) {

                        // Both outcomes report success with the same instance, so an ECP error
                        // never fails discovery; it only delays the callback until the query ends.
                        queryEcp(serviceInstance, new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                callback.onSuccess(serviceInstance);
                            }

                            @Override
                            public void onFailure(BelsarioError err) {
                                callback.onSuccess(serviceInstance);
                            }
                        });
                    } else {
                        callback.onSuccess(serviceInstance);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] header, Throwable error) {

                    final long end = System.currentTimeMillis();

                    String errMsg = ((error != null) ? error
                            .getLocalizedMessage() : "Unknown error getting SSDP service info");

                    Logger.v(LOG_TAG, "onFailure in " + (end - start) + " mServiceInstance:" + serviceInstance.formatRowLong());
                    Logger.v(LOG_TAG, "FAILED get to URL=" + url + " with status=" + statusCode + " " +
                            "and error=" + errMsg + " mServiceInstance:" + serviceInstance.formatRowLong());

                    BelsarioError err = BelsarioError.newError("COMMAND_FAILED", errMsg);
                    callback.onFailure(err);
                }
            };

            AsyncHttp.getInstance().getFast(url, handler);
        }

    }

    /**
     * Runs a DeviceInfoCommand with the same retry count; the Boolean it yields is not used by the
     * caller above.
     */
    public final void queryEcp(final SsdpInstance2 ecpService, final ICommandCallback<Boolean> callback) {
        final Command queryEcpCommand = new DeviceInfoCommand(ecpService);
        queryEcpCommand.setRetries(retryCount).execute(callback);
    }
}
