package com.yourcompany.internal;

/**
 * Channel lifecycle and playback-progress callbacks, each tagged with the ChannelEvent it belongs
 * to.
 */
public interface ConnectionListener {

	void onOpen(ChannelEvent channelEvent);

	void onTime(ChannelEvent channelEvent, long time);

	void onMessage(ChannelEvent channelEvent, String msg);

	void onClose(ChannelEvent channelEvent);

	void onError(ChannelEvent channelEvent);

	void onDuration(ChannelEvent channelEvent, long duration);

  boolean isConnected();

	/**
	 * Replies arrive in two shapes: status and device info through onResponse, card payload
	 * through onResponseData.
	 */
	public interface ResponseListener {

		void onResponse(final ChannelEvent channelEvent, final ErrorInfo errorInfo,
				final ScreenDeviceInfo ScreenDeviceInfo, final CardStatus CardStatus);

		void onResponseData(final ChannelEvent channelEvent, final Object cardData);

	}

}
