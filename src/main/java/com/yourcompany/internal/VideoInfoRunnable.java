/*
 * Performs the GUID lookup in the background job started by VideoInfoCommand, and routes the
 * result back through a VideoInfoCallbackForwarder to the stored callback.
 */
package com.yourcompany.internal;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;

public class VideoInfoRunnable implements Runnable {

	public final ICommandCallback callback;
	public final VideoInfoCommand command;

	public VideoInfoRunnable(VideoInfoCommand command, ICommandCallback callback) {
		this.command = command;
		this.callback = callback;
	}

	@Override
	public void run() {
		BelsarioContext.getInstance().getSmartPlayAdapter().getVideoInfoByGUID(command.guid,
				new VideoInfoCallbackForwarder(this));
	}
}
