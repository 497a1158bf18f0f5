/*
 * First step of fetchAppVideoWithMetadata. On success it asks the same AppVideo to fetch metadata
 * and passes the loaded appData to an AppVideoMetadataCallback. On failure it hands the error
 * straight to the caller's callback.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class AppVideoLoadCallback implements ICommandCallback<Object> {

    public final AppVideo video;
    public final ICommandCallback callback;

    public AppVideoLoadCallback(AppVideo video, ICommandCallback callback) {
        this.video = video;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object input) {
        video.fetchMetadata(new AppVideoMetadataCallback(this, input));
    }

    @Override
    public void onFailure(BelsarioError error) {
        callback.onFailure(error);
    }
}
