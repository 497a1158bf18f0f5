/*
 * Wraps a video-info lookup by GUID as a Command: execute defers to the superclass, and action
 * hands a VideoInfoRunnable carrying this command and the callback to AsyncManager's background
 * runner.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class VideoInfoCommand extends Command<Object> {

	public String guid;

	public VideoInfoCommand(String guid) {
		super();

		this.guid = guid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tv.belsario.utils.Command#execute(tv.belsario.utils.ICommandCallback)
	 */
	@Override
	public void execute(ICommandCallback<Object> callback) {
		super.execute(callback);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tv.belsario.utils.Command#action(tv.belsario.utils.ICommandCallback)
	 */
	@Override
	public void action(ICommandCallback<Object> callback) {
		AsyncManager.runInBackground(new VideoInfoRunnable(this, callback));
	}

}
