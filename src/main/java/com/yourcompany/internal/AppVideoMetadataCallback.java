/*
 * Final step of fetchAppVideoWithMetadata. When metadata arrives, it builds a new AppVideo from
 * that metadata and the appData captured by AppVideoLoadCallback, then passes it to the parent's
 * original callback. Failures go to that same callback.
 */
package com.yourcompany.internal;

import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class AppVideoMetadataCallback implements ICommandCallback<VideoMetadata> {

    public final AppVideoLoadCallback parent;
    public final Object appData;

    public AppVideoMetadataCallback(AppVideoLoadCallback parent, Object appData) {
        this.parent = parent;
        this.appData = appData;
    }

    @Override
    public void onSuccess(VideoMetadata input) {
        // A fresh object, so its stream info is a new empty one even if the AppVideo that started
        // the load already had stream info.
        final AppVideo output = new AppVideo();
        output.setAppData(appData);
        output.setMetadata(input);
        parent.callback.onSuccess(output);
    }

    @Override
    public void onFailure(BelsarioError error) {
        parent.callback.onFailure(error);
    }
}
