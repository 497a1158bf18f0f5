/*
 * Drives the player card for the selected device as a child state node and ends itself when
 * playback or the device goes away. start fails at once when there is no device. Otherwise it
 * either asks VideoSessionManager to start the requested video and launches the card on success,
 * or launches the card directly when nothing new is requested. registerReceivers and
 * unregisterReceivers pair a device-state broadcast with a video session subscription. Terminal
 * video statuses stop the child or finish the controller, and a finishing child finishes the
 * controller too.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PlayerCardController extends SyncMessageHandler {
	
	/**
	 * Last VideoStatusMessage received, stored even when its status is not terminal; null until
	 * one arrives.
	 */
	public VideoStatusMessage videoStatusMessage;
	
	public PlayerCardController(StateNode parent) {
		super(parent);
	}

	/**
	 * Returns false only when the base start fails. A missing device still returns true after
	 * onFailure, so true means the start was handled, not that a card is shown.
	 */
	@Override
	public boolean start() {
		
		if (!super.start()) return false;
		
		Device d = ServiceLocator.getInstance().getCurrentDevice();
		
		if (d == null) {
			Logger.w(this.classSimpleName, "device is null, so not going to show player card");
			onFailure();
			return true;
		}
		
		// startVideo is sent only when a requested video exists and differs from the current one
		// by guid, or when there is no current video. When the requested guid equals the current
		// one, or nothing is requested, the card is shown directly. The requested position is used
		// only in the log.
		AppVideo pendingVideo = VideoSessionManager.getInstance().getRequestedVideo();
		long pendingVideoPos = VideoSessionManager.getInstance().getRequestedPosition();
		AppVideo currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
		
		// If pending video is not null AND pending video is not the same as current video, send startVideo command
		if (pendingVideo != null && (currentVideo == null || !currentVideo.getGuid().equals(pendingVideo.getGuid()))) {
			
			Logger.d(this.classSimpleName, String.format("[\"%s\" at %d on %s] Sending StartVideo",
					pendingVideo.getTitle(),
					pendingVideoPos,
					d.friendlyName));
			
			VideoSessionManager.getInstance().startVideo(new ICommandCallback<Boolean>() {
				
				@Override
				public void onSuccess(Boolean data) {

					// Launch the player card after sending start video
					PlayerCardController.launchCard(PlayerCardController.this, PlayerCardPresenter.class);
				}
				
				@Override
				public void onFailure(BelsarioError e) {
					
					// Any startVideo failure finishes this controller without showing the card.
					onFinish(new FinishMessage(PlayerCardController.this));
				}
			});
		} else {
			
			// Do not send a startVideo command, just show the player card

			AppVideo video = VideoSessionManager.getInstance().getCurrentVideo();

			Logger.d(this.classSimpleName, String.format("[\"%s\" on %s] Launching Player Card",
					video == null ? "" : video.getTitle(),
					d.friendlyName));
			
			launchCard(PlayerCardController.this, PlayerCardPresenter.class);
		}
		
		return true;
	}
	
	/**
	 * Any child finishing, whatever its class, finishes this controller.
	 */
	@Override
	public boolean checkChildFinished(StateNode child) {
		// Finish this controller when its child finishes
		onFinish();
		return true;
	}

	public static void launchCard(PlayerCardController controller, Class cardClass) {
		controller.startChild(cardClass);
	}
	
	@Override
	public void registerReceivers() {
		// The broadcast receiver and the VideoSessionManager subscription added here are paired
		// with unregisterReceivers, which removes this controller from VideoSessionManager.
		super.registerReceivers();
		
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onDeviceChanged();
			}
		}, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
		
		VideoSessionManager.getInstance().addReceiver(this);
	}

	@Override
	public void unregisterReceivers() {
		super.unregisterReceivers();
		
		VideoSessionManager.getInstance().removeReceiver(this);
	}

	@Override
	public void onReceive(SyncMessage syncMessage) {

		super.onReceive(syncMessage);

		if (syncMessage instanceof VideoStatusMessage) {

			videoStatusMessage = (VideoStatusMessage) syncMessage;

			// INTERRUPTED counts as terminal in either the video status or the ad status. When the
			// ad status is INTERRUPTED and the video status is PAUSED_BY_AD, the log line shows
			// INTERRUPTED.
			if ("FINISHED".equals(videoStatusMessage.getVideoStatus()) ||
					"FAILED".equals(videoStatusMessage.getVideoStatus()) ||
					"INTERRUPTED".equals(videoStatusMessage.getVideoStatus()) ||
					"INTERRUPTED".equals(videoStatusMessage.getAdStatus()) ||
					"STOPPED_ON_DISCONNECT".equals(videoStatusMessage.getVideoStatus())) {

				Logger.v(this.classSimpleName, "Video " +
						("PAUSED_BY_AD".equals(videoStatusMessage.getVideoStatus())
								? videoStatusMessage.getAdStatus()
								: videoStatusMessage.getVideoStatus()));

				if (child != null) {
					child.stop();
				} else {
					onFinish();
				}
			}
		}
	}

	/**
	 * Runs on each selected-device broadcast. Only the loss of the current device fails the
	 * controller; a switch to another device does nothing here.
	 */
	public final void onDeviceChanged() {
		// Check for disconnect
		if (ServiceLocator.getInstance().getCurrentDevice() == null) {
			onFailure();
		}
	}

}
