package com.yourcompany.internal;

import java.util.List;

/**
 * The cast introduction card (the devices found so far and a confirm button) and the flow step
 * that shows it and takes the chosen device.
 */
public interface CastIntroductionContract {

    interface CastIntroductionCard extends ResultCallback2<CastIntroductionRequest> {
        void setDevices(List<Device> devices);

        void onDeviceSelected(Device device);
    }

    interface CastIntroductionRequest extends CardDismissListener {
        void selectDevice(Device device);
    }
}
