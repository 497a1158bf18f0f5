/*
 * Middle step of the Wake-on-LAN chain started by enableWol. A successful enable triggers
 * fetchMacAddress with a MacAddressCallback, while a failed one is logged and ends the chain
 * without fetching.
 */
package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WolEnableCallback implements ICommandCallback<Boolean> {

        public final SonyDeviceClient device;

        public WolEnableCallback(SonyDeviceClient device) {
            this.device = device;
        }

        @Override
        public void onSuccess(Boolean result) {
            device.fetchMacAddress(new MacAddressCallback(this));
        }

        @Override
        public void onFailure(BelsarioError e) {
            Logger.v(SonyDeviceClient.logTag, "Failed to enable WOL =" + device.deviceInfo.macAddress);
        }

    }
