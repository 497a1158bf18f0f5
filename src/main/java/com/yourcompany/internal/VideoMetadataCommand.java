/*
 * Fetches the metadata of a video object on a background thread. action queues a task through
 * AsyncManager. The task asks the SmartPlay adapter from BelsarioContext for the video's metadata.
 * A nested callback passes the adapter's success or failure straight on to the caller's callback.
 */
package com.yourcompany.internal;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoMetadataCommand extends Command<VideoMetadata> {

    public Object video;

    public VideoMetadataCommand(Object inObject) {
        video = inObject;
    }

    @Override
    public void action(final ICommandCallback<VideoMetadata> cb) {
        // The fetch is queued, so cb is completed later from whatever thread the adapter answers
        // on.
        AsyncManager.runInBackground(new MetadataFetchTask(this, cb));
    }


    private static class MetadataFetchTask implements Runnable {

        private final VideoMetadataCommand command;
        private final ICommandCallback callback;

        MetadataFetchTask(VideoMetadataCommand inCommand, ICommandCallback inCallback) {
            command = inCommand;
            callback = inCallback;
        }

        @Override
        public void run() {

            BelsarioContext ctx = BelsarioContext.getInstance();
            // command.video is read when the task runs, not when action is called.
            ctx.getSmartPlayAdapter().getMetadataFromVideo(command.video,
                    new MetadataCallback(this));
        }

        /**
         * Relays the adapter's result unchanged to the callback held by the enclosing task.
         */
        private static class MetadataCallback implements ICommandCallback<VideoMetadata> {

            private final MetadataFetchTask task;

            MetadataCallback(MetadataFetchTask inTask) { task = inTask; };

            @Override
            public void onSuccess(VideoMetadata metadata) {
                task.callback.onSuccess(metadata);
            }

            @Override
            public void onFailure(BelsarioError ev) { task.callback.onFailure(ev); }
        }

    }

}
