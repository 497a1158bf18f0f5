/*
 * Drives a device over the MSF service by handing app checks and launches to an AppLauncher, which
 * the constructor builds from the device's app store id and its SAMSUNG_MSF service entry. Device
 * responsiveness is always reported as true. The launch result is passed on to the connection
 * callback, and metrics listeners go to the launcher.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Handles connections to the MSF service
 */
public class MsfConnectChannel extends BaseDeviceController implements WsMetricsSource  {

	public static final String TAG = "ta";

	public AppLauncher launcher;

	public MsfConnectChannel(Device device) {
		super(device);

		String mAppStoreId = device.getScreenDeviceConfig().mAppStoreId;
		// The cast assumes the service stored under PlatformType.SAMSUNG_MSF is a
		// SamsungMsfInstance; any other type throws ClassCastException while the channel is being
		// built.
		launcher = new AppLauncher(mAppStoreId, (SamsungMsfInstance)device.servicesByType.get(PlatformType.SAMSUNG_MSF));
	}

	@Override
	public int getCheckLevel() {
		return 2;
	}

	@Override
	public void checkAppRunning(final ICommandCallback<Boolean> callback) {

    launcher.isWebAppRunning(callback);
	}

	@Override
	public void checkDeviceResponding(ICommandCallback<Boolean> callback) {
		// Always ready for MSF
		callback.onSuccess(true);
	}

	@Override
	public SyncChannelConfig getSyncChannelConfig() {
		return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
	}

	@Override
	public boolean launchAndConnect2(final HashMap<String, String> params, boolean fromDeepLink, final DeviceConnector.ConnectionCallback connectionCallback) {

		// The caller's params and fromDeepLink are not used; the launch sends only the SDK device
		// id, under the key "deviceid".
		HashMap<String,String> launchParams = new HashMap<>();
		launchParams.put("deviceid", SdkInfo.DEVICE_ID);

    launcher.launchWebApp(launchParams, new ICommandCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean b) {
        Logger.v(TAG, "App launched, waiting for hello rsp");

        if (connectionCallback != null) {
          connectionCallback.onConnectionSuccess();
        }
      }

      @Override
      public void onFailure(BelsarioError e) {
        Logger.w(TAG, "Could not launch app!");

        if (connectionCallback != null) {
          connectionCallback.onConnectionFailure(e);
        }
      }
    });

		// Returns true as soon as the launch is requested. The real outcome arrives later through
		// connectionCallback, which is null-checked in both branches.
		return true;
	}

	/**
	 * Passes the listener on to the launcher.
	 */
	@Override
	public void addListener(@NonNull WsMetricsListener listener) {
    launcher.runCommand(listener);
	}

}
