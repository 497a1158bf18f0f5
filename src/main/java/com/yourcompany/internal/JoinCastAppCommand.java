/*
 * Joins a Cast receiver application, identified by appStoreId, through the shared GoogleApiClient
 * held by GoogleCastFacade, and reports the session id to the callback. The client must exist and
 * be connected when action runs; otherwise the command fails at once without contacting the
 * receiver. The join result arrives later in onResult. A successful status leads to onSuccess with
 * the session id; any other status leads to a COMMAND_FAILED error carrying the status message.
 */
package com.yourcompany.internal;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class JoinCastAppCommand extends Command<String> {

    public String appStoreId;

    public JoinCastAppCommand(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    @Override
    public void action(final ICommandCallback commandCallback) {

        GoogleCastFacade gcast = GoogleCastFacade.getInstance();

        final GoogleApiClient googleCastAPIClient = gcast.getGoogleApiClient();

        // The null and not-connected cases fail with separate messages so the two can be told
        // apart in logs.
        if (googleCastAPIClient == null) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is null!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }

        if (!googleCastAPIClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is not connected!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        Logger.d(LOG_TAG, "Joining app with appStoreID=" + appStoreId);

        // Registers an asynchronous callback, so action returns before the join outcome is known.
        Cast.CastApi.joinApplication(googleCastAPIClient, appStoreId).setResultCallback(
                new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        if (result.getStatus().isSuccess()) {
                            ApplicationMetadata applicationMetadata =
                                    result.getApplicationMetadata();
                            String sessionId = result.getSessionId();
                            String applicationStatus = result.getApplicationStatus();
                            boolean wasLaunched = result.getWasLaunched();
                            Logger.d(LOG_TAG, "Received sessionID =" + sessionId
                                    + " wasLaunched=" + wasLaunched
                                    + " appStatus=" + applicationStatus
                                    + " appData=" + applicationMetadata.toString());
                            // Only the session id is passed on; the launch flag, app status and
                            // metadata are only logged.
                            if (commandCallback != null)
                                commandCallback.onSuccess(sessionId);

                        } else {
                            // errMsg starts empty, so a failed status without a message gives a
                            // COMMAND_FAILED error with empty text.
                            String errMsg = "";
                            if (null != result.getStatus())
                                errMsg = result.getStatus().getStatusMessage();

                            Logger.e(LOG_TAG, "Error joining app: error = " + errMsg);
                            if (commandCallback != null)
                                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                        }
                    }
                }
        );
    }
}
