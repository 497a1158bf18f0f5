/*
 * Asks the Google Cast API to launch a receiver application by id on the GoogleApiClient held by
 * GoogleCastFacade, and reports the resulting session id through the command callback. action()
 * checks the client first. A missing or disconnected client fails at once with GENERIC_ERROR and
 * no launch is attempted. The launch result arrives later in a ResultCallback. A successful status
 * leads to onSuccess(sessionId), and any other status leads to COMMAND_FAILED carrying the status
 * message.
 */
package com.yourcompany.internal;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Launches a Google Cast receiver application and reports its session id.
 */
public class LaunchAppCommand extends Command<String> {

    // ------------------------------------------------------------------------
    // Member Variables
    // ------------------------------------------------------------------------

    public String appStoreId;
    /**
     * Passed unchanged into LaunchOptions.setAndroidReceiverCompatible when the launch request is
     * built.
     */
    public boolean androidReceiverCompatible;

    // ------------------------------------------------------------------------
    // Setup
    // ------------------------------------------------------------------------

    public LaunchAppCommand(String appId, boolean androidReceiverCompatible) {

        super();
        this.appStoreId = appId;
        this.androidReceiverCompatible = androidReceiverCompatible;
    }

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    @Override
    public void action(final ICommandCallback callback) {

        final GoogleApiClient googleApiClient =
                GoogleCastFacade.getInstance().getGoogleApiClient();

        // The null check comes first so that isConnected is never called on a null client.
        if (googleApiClient == null) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is null!");
            callback.onFailure(
                    BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }

        if (!googleApiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is not connected!");
            callback.onFailure(
                    BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        Logger.d(LOG_TAG, "Launching app with appStoreID=" + appStoreId +
                "appType " + androidReceiverCompatible);

        // Options are built fresh for each launch from the current field value, so changing the
        // field affects the next action() call.
        LaunchOptions options = new LaunchOptions.Builder()
                .setAndroidReceiverCompatible(androidReceiverCompatible).build();

        // launchApplication returns a PendingResult. The callback below runs when the Cast
        // framework delivers the outcome, after action() has returned.
        Cast.CastApi.launchApplication(googleApiClient, appStoreId, options)
                .setResultCallback(
                        new ResultCallback<Cast.ApplicationConnectionResult>() {
                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                if (result.getStatus().isSuccess()) {
                                    ApplicationMetadata applicationMetadata =
                                            result.getApplicationMetadata();
                                    // Only the session id is passed to the caller. The metadata,
                                    // application status and wasLaunched flag are only logged.
                                    final String sessionId = result.getSessionId();
                                    String applicationStatus = result.getApplicationStatus();
                                    boolean wasLaunched = result.getWasLaunched();
                                    Logger.d(LOG_TAG, "Received sessionID =" + sessionId
                                            + " wasLaunched=" + wasLaunched + " appStatus=" + applicationStatus
                                            + " appData=" + applicationMetadata.toString());

                                    if (callback != null) {
                                        callback.onSuccess(sessionId);
                                    }

                                } else {
                                    String errorMessage = "";
                                    // The message stays empty when no status is available, so the
                                    // failure is still reported, just without text.
                                    if (result.getStatus() != null) {
                                        errorMessage = result.getStatus().getStatusMessage();
                                    }
                                    Logger.e(LOG_TAG, "error launching app: error = " + errorMessage);

                                    // A failed launch is reported as COMMAND_FAILED, unlike the
                                    // client checks above, which report GENERIC_ERROR.
                                    if (callback != null) {
                                        callback.onFailure(BelsarioError.newError(
                                                "COMMAND_FAILED", errorMessage));
                                    }
                                }
                            }
                        }
                );
    }
}
