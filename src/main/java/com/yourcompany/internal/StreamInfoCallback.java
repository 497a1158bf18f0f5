/*
 * Passes the stream info result from the adapter straight to the callback stored in its
 * FetchStreamTask, success or failure, without changing it.
 */
package com.yourcompany.internal;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class StreamInfoCallback implements ICommandCallback<VideoStreamInfo> {
    public final FetchStreamTask task;

    public StreamInfoCallback(FetchStreamTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(VideoStreamInfo data) {
        task.callback.onSuccess(data);
    }

    @Override
    public void onFailure(BelsarioError error) {
        task.callback.onFailure(error);
    }
}
