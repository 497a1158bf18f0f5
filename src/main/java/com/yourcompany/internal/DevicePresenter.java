package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * Presenter for the device-selection UI. It tells DiscoveryManager when the UI is shown or hidden,
 * and it reacts to device-cache, selected-device and connectivity broadcasts.
 */
public class DevicePresenter extends ResumableSession implements SmartPlayContract.View2 {

	/**
	 * A custom receiver to allow us to listen for cached devices update intents
	 */
	class DeviceCacheChangedBroadcastReceiver extends BroadcastReceiver {

		/*
		 * Action to invoke on being notified
		 */
		void onReceiveAction(Context context, Intent intent) {
			Logger.d(tag,
					"DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
			onDeviceCacheChanged();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveAction(context, intent);
		}
	}

	/**
	 * A custom receiver to allow us to listen for selected device state changes
	 */
	class DeviceStateChangedBroadcastReceiver extends BroadcastReceiver {

		/*
		 * Action to invoke on being notified
		 */
		void onReceiveAction(Context context, Intent intent) {
			Logger.d(tag, "SELECTED_DEVICE_STATE_CHANGED_EVENT received");
			onDeviceStateChanged();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveAction(context, intent);
		}
	}

	/**
	 * A custom receiver to allow us to listen for connectivity changes
	 */
	class ConnectivityBroadcastReceiver extends BroadcastReceiver {

		/*
		 * Action to invoke on being notified
		 */
		void onReceiveAction(Context context, Intent intent) {
			Logger.d(tag, "CONNECTIVITY_ACTION received");
			onConnectivityChanged();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveAction(context, intent);
		}
	}

	public DevicePresenter(StateNode stateNode) {
		super(stateNode);
	}

	@Override
	public boolean start(StateNode previous) {
		// Paired with onBelsarioUIHidden in onFinish and onFailure, so both exit paths report the UI
		// as hidden.
		DiscoveryManager.getInstance().onBelsarioUIShown();
		return super.start(previous);
	}

	@Override
	public boolean onFinish(StateNode next) {
		DiscoveryManager.getInstance().onBelsarioUIHidden();
		return super.onFinish(next);
	}

	@Override
	public boolean onFailure() {
		DiscoveryManager.getInstance().onBelsarioUIHidden();
		return super.onFailure();
	}

	@Override
	public void registerReceivers() {
		// Superclass receivers are registered first, and the three below are added on top of them.
		super.registerReceivers();

		// Listen for changes to the cached devices
		registerReceiver(new DeviceCacheChangedBroadcastReceiver(), new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

		// Listen for changes to the selected device's state
		registerReceiver(new DeviceStateChangedBroadcastReceiver(), new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

		// Listen for connectivity changes
		registerReceiver(new ConnectivityBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void showMediaItem(Device device) {
		// Nothing to do in pure Device presenter
	}

	@Override
	public void showLoading() {
		// Nothing to do in pure Device presenter
	}

	@Override
	public SmartPlayOptions getPlayOptions() {
		return UiConfigManager.getWorkflowManager().getEntryPointState(this).getPlayOptions();
	}

	public void onDeviceStateChanged() {
		DeviceConnectionManager.ConnectionState state = ServiceLocator.getInstance().getState();
		switch (state) {
		// Any state from app-launch-started onward closes this presenter. The finished flag is
		// cleared just before onFinish() is called; every other state leaves the presenter open.
		case SCREEN_APP_LAUNCH_STARTED:
		case SCREEN_CONNECTION_STARTED: // Fall-Through
		case SCREEN_CONNECTED:
			Logger.d(tag, "onFinish() - Device state changed to: " + state);
			this.endSessionOnFinish = false;
			onFinish();

		default:
			break;

		}
	}

	/**
	 * Returns true when a selection should be dropped. That happens when the device is already
	 * pending, already current, or supports power-on but cannot be powered on now. Only the last
	 * case reports a message, and only while a presenter is attached. device must be non-null.
	 */
	public boolean shouldIgnoreSelection(Device device) {
		PowerOnManager powerOnManager = new PowerOnManager(BelsarioContext.getInstance().getAppContext());
		Device pendingDevice = ServiceLocator.getInstance().getPendingDevice();
		Device selectedDevice = ServiceLocator.getInstance().getCurrentDevice();
		if (pendingDevice != null
				&& device.equals(pendingDevice)) {
			Logger.d(tag, "Ignoring newly selected device - already pre-selected");
			return true;
		}

		if (selectedDevice != null
				&& device.equals(selectedDevice)) {
			Logger.d(tag, "Ignoring newly selected device - already selected");
			return true;
		}

		if (device.supportsPowerOn() && !powerOnManager.canPowerOn(device)) {
			Logger.d(tag, "Ignoring newly selected device - cannot be powered on");

			if (presenter != null) {
				presenter.onFailure2(String.format("Power on your %1$s to play videos", device.friendlyName));
			}

			return true;
		}

		return false;
	}

	/**************************************************************************************************
	 * 
	 * Internal Handlers
	 * 
	 **************************************************************************************************/

	public final void onConnectivityChanged() {
		// Does nothing when no presenter is attached; the same holds for the cache handler below.
		if (presenter != null) {
			((SmartPlayContract.Presenter) presenter).play();
		}
	}

	public final void onDeviceCacheChanged() {
		if (presenter != null) {
			((SmartPlayContract.Presenter) presenter).pause();
		}
	}
}
