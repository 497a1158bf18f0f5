/*
 * Fetches streaming info for a StreamingInfoCommand on a background thread. The adapter is passed
 * a StreamInfoCallback that points back to this task, and that callback forwards the result to the
 * callback stored here.
 */
package com.yourcompany.internal;

import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;

public class FetchStreamTask implements Runnable {

    public final StreamingInfoCommand command;
    public final ICommandCallback callback;

    public FetchStreamTask(StreamingInfoCommand command, ICommandCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Fetches the streaming info for the command's video in the background
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        // The video and screen type are read when the task runs, not when it was built, so changes
        // made to the command before then are used.
        adapter.getStreamingInfoFromVideo(command.video, command.screenType, new StreamInfoCallback(this));
    }
}
