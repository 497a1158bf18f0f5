/*
 * Callback contract for video events on a connected channel, plus a nested listener for the
 * replies to those events.
 */
package com.yourcompany.internal;

/**
 * Channel lifecycle and playback-progress callbacks, each tagged with the AppVideo it belongs
 * to.
 */
public interface ConnectionListener {

	void startVideo(AppVideo channelEvent);

	void startVideo(AppVideo channelEvent, long time);

	void stopVideo(AppVideo channelEvent, String msg);

	void playVideo(AppVideo channelEvent);

	void pauseVideo(AppVideo channelEvent);

	void seekVideo(AppVideo channelEvent, long duration);

  boolean isConnected();

	/**
	 * A reply arrives either as a status (error, device info, card status) or as a raw data object
	 * through onResponseData.
	 */
	public interface ResponseListener {

		void onResponse(final AppVideo channelEvent, final ErrorInfo errorInfo,
				final ScreenDeviceInfo ScreenDeviceInfo, final CardStatus CardStatus);

		void onResponseData(final AppVideo channelEvent, final Object cardData);

	}

}
