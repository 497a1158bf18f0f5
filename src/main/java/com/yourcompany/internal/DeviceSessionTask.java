/*
 * Runs the device-session step: start sends a smart-install check, and its callback either stores
 * the found device and calls register or finishes the task. register places the smart-install card
 * and marks SMART_INSTALL on the entry-point state; showNext removes that card and continues with
 * AutoSelectStep, while showPrevious just finishes.
 */
package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

/**
 * State managing the session to the selected device.
 */
public class DeviceSessionTask extends BaseState implements PlaylistContract.View2 {

	//------------------------
	// Members
	//------------------------

	@VisibleForTesting
	public Device deviceInfo;

	public BaseState sessionOwner;

	//------------------------
	// Constructors
	//------------------------

	public DeviceSessionTask(StateNode node) {
		super(node);
	}

	@Override
	public boolean start(StateNode previousNode) {
		if (!super.start(previousNode)) return false;

		// OnUiSuccessRunnable finds the entry-point state through sessionOwner, so it is set
		// before the check is sent.
		sessionOwner = this;

		new SmartHelpChecker().checkAndShow(new SmartInstallCheckCommand(), new DeviceCommandCallback(this));
		return true;
	}

	@Override
	public boolean register(){
		if (!super.register()) return false;

		registration = UiConfigManager.getUiStackManager().requestSmartInstall(this);
		if (registration == null) {
			// No card was placed, so the task reports failure and register returns false.
			onFailure();
			return false;
		}

		UiConfigManager.getWorkflowManager().getEntryPointState(this).addCardType(CardType.SMART_INSTALL);

		return true;
	}

	@Override
	public Device getCurrentItem() {
		return this.deviceInfo;
	}

	@Override
	public void showItem(Device device) {
		// NA for device session
	}

	@Override
	public void loadPlaylist(PlaylistContract.PlaylistCallback playlistCallback) {
		// NA for device session
	}

	@Override
	public void showNext() {
		this.endSessionOnFinish = false;
		if(registration!=null) {
			UiConfigManager.getUiStackManager().removeCard(registration);
		}

		onFinish(new AutoSelectStep(this));
	}

	@Override
	public void showPrevious() {
		onFinish();
	}
}
