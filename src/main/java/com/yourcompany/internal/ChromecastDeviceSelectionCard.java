package com.yourcompany.internal;

import tv.belsario.utils.Logger;

/**
 * The CHROMECAST workflow's device selection (WorkflowClassMapper's choice for DevicePresenter):
 * shows the device selection card and selects the device the user picks (or the one auto-selected
 * before it); DeepLinkFlow then launches and connects it (or plays on the phone).
 */
public class ChromecastDeviceSelectionCard extends DevicePresenter {

    public ChromecastDeviceSelectionCard(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode previous) {
        if (!super.start(previous)) {
            return false;
        }
        // A device auto-selected before this state (AutoSelectStep's pending device) counts as the
        // user's choice, as in the classic DeviceSelectionCard.
        Device pendingDevice = ServiceLocator.getInstance().getPendingDevice();
        if (pendingDevice != null) {
            ServiceLocator.getInstance().selectDevice(pendingDevice);
            onFinish();
            return true;
        }
        register();
        return true;
    }

    @Override
    public boolean register() {
        if (!super.register()) {
            return false;
        }
        presenter = UiConfigManager.getUiStackManager().requestDeviceSelection(this);
        return true;
    }

    @Override
    public void showMediaItem(Device device) {
        if (shouldIgnoreSelection(device)) {
            return;
        }
        Logger.d(TAG, "User selected a device: " + device.friendlyName);
        ServiceLocator.getInstance().selectDevice(device);
        onFinish();
    }

    @Override
    public void showLoading() {
        onFinish();
    }
}
