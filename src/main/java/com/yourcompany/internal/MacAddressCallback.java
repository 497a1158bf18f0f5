/*
 * Final step of the Wake-on-LAN chain, handed to fetchMacAddress by WolEnableCallback, and it only
 * logs. On success fetchMacAddress has already stored any new address, so the log shows the
 * current value; on failure it shows the old one.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MacAddressCallback implements ICommandCallback<Boolean> {

        public final WolEnableCallback wolCallback;

        public MacAddressCallback(WolEnableCallback wolCallback) {
            this.wolCallback = wolCallback;
        }

        @Override
        public void onSuccess(Boolean result) {
            Logger.v(SonyDeviceClient.logTag, "Got mac address for wol =" + wolCallback.device.deviceInfo.macAddress);
        }

        @Override
        public void onFailure(BelsarioError e) {
            Logger.v(SonyDeviceClient.logTag, "Failed to get mac address =" + wolCallback.device.deviceInfo.macAddress);
        }
    }
