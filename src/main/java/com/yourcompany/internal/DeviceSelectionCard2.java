/*
 * Callback contracts for a device-finding card whose request can toggle scanning, retry, and
 * report dismissal.
 */
package com.yourcompany.internal;

public interface DeviceSelectionCard2 {

    interface FindingDeviceCard extends ResultCallback2<FindingDeviceRequest> {}

    interface FindingDeviceRequest extends CardDismissListener {

        void setScanning(boolean onOff);

        void onRetry();
    }

}
