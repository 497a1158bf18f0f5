/*
 * Gets streaming info for a video and screen type without blocking the caller. action posts a
 * FetchStreamTask to a background thread, and the task's adapter call reports back through
 * StreamInfoCallback to the callback given to action.
 */
package com.yourcompany.internal;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class StreamingInfoCommand extends Command<VideoStreamInfo> {

    public Object video;
    public ScreenType screenType;

    public StreamingInfoCommand(Object video, ScreenType screenType) {
        this.video = video;
        this.screenType = screenType;
    }

    @Override
    public void action(ICommandCallback<VideoStreamInfo> callback) {
        // action returns at once; the callback is called later, from the adapter's own callback.
        AsyncManager.runInBackground(new FetchStreamTask(this, callback));
    }
}
