/*
 * Adapts a VideoInfoRunnable into an ICommandCallback by passing each success or failure straight
 * to the runnable's callback, unchanged.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoInfoCallbackForwarder implements ICommandCallback<Object> {

	public final VideoInfoRunnable runnable;

	public VideoInfoCallbackForwarder(VideoInfoRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onSuccess(Object obj) {
		runnable.callback.onSuccess(obj);
	}

	@Override
	public void onFailure(BelsarioError error) {
		runnable.callback.onFailure(error);
	}
}
