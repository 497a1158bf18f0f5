/*
 * Powers on a device by IR or Wake-on-LAN and waits for it. canPowerOn checks whether either path
 * applies. powerOn runs a background loop that resends the command about once a second until the
 * device reports it is on, the timeout passes, or cancelPowerOn stops it. The powerOnActive flag
 * and the stored Future are shared between that loop and cancelPowerOn, and each exit from the
 * loop makes one callback call from the background thread.
 */
package com.yourcompany.internal;

import android.content.Context;

import java.util.concurrent.Future;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PowerOnManager {

    public static final String TAG = "y9";

    public IrTransmitter powerOnConfigChecker;
    public WakeOnLanSender deviceChecker;

    /**
     * Handle of the latest powerOn task; cancelPowerOn interrupts it.
     */
    public Future powerOnFuture;
    public boolean powerOnActive = true;

    public PowerOnManager(Context context) {
        powerOnConfigChecker = new IrTransmitter(context);
        deviceChecker = new WakeOnLanSender();
    }

    public boolean canPowerOn(Device device) {
        // IR support is looked up by device type alone, while Wake-on-LAN is checked against the
        // device itself; either one is enough.
        boolean result =
            ((powerOnConfigChecker.isIrSupported(device.getDeviceType())) ||
            (deviceChecker.canPowerOn(device)));

        Logger.v(
            TAG,
            "canPowerOn for device with type=" +
            device.deviceType +
            " =" +
            result
        );
        return result;
    }

    public void powerOn(
        final Device device,
        final int timeoutMs,
        final ICommandCallback<Boolean> callback
    ) {
        final long startTimeMs = System.currentTimeMillis();
        // Reset here, so an earlier cancelPowerOn does not end this new run at once.
        powerOnActive = true;
        this.powerOnFuture =
            AsyncManager.runInBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        // Keep trying until the device is on or the attempts are cancelled
                        while (!device.isPoweredOn() && powerOnActive) {
                            // Power on
                            if (!doPowerOn(device)) {
                                // A send that fails on both paths ends the run at once instead of
                                // retrying.
                                callback.onFailure(
                                    BelsarioError.newError(
                                        "GENERIC_ERROR",
                                        "DoPowerOn Failed"
                                    )
                                );
                                return;
                            }
                            // check time out
                            long now = System.currentTimeMillis();
                            // The command is sent before the timeout test. Example: with timeoutMs
                            // 2500, sends go out at about 0, 1 and 2 s, and the check after the
                            // send at about 3 s finds more than 2500 ms elapsed and reports
                            // EXCEEDED_TIMEOUT.
                            if ((now - startTimeMs) > timeoutMs) {
                                // Power on timed out
                                Logger.v(TAG, "onFailure");
                                callback.onFailure(
                                    BelsarioError.newError(
                                        "EXCEEDED_TIMEOUT",
                                        "Power on check timed out"
                                    )
                                );
                                return;
                            }
                            // not timed out, wait to check again
                            try {
                                // cancelPowerOn's Future.cancel(true) interrupts this sleep, which
                                // ends the run with GENERIC_ERROR carrying the exception message
                                // rather than the cancelled message.
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                callback.onFailure(
                                    BelsarioError.newError(
                                        "GENERIC_ERROR",
                                        e.getLocalizedMessage()
                                    )
                                );
                                return;
                            }
                        }
                        // Reached when the device turned on or powerOnActive was cleared; a device
                        // already on before the first pass gets onSuccess without any command
                        // being sent.
                        if (!device.isPoweredOn()) {
                            callback.onFailure(
                                BelsarioError.newError(
                                    "GENERIC_ERROR",
                                    "Power on cancelled"
                                )
                            );
                            return;
                        }
                        Logger.v(TAG, "onSuccess");
                        callback.onSuccess(true);
                    }
                }
            );
    }

    public void cancelPowerOn() {
        Logger.v(TAG, "cmdCancelPowerOn");
        // Clearing the flag stops the loop at its next check, even when the interrupt arrives
        // between sleeps.
        powerOnActive = false;
        if (powerOnFuture != null) {
            powerOnFuture.cancel(true);
        }
    }

    public final boolean doPowerOn(Device connectableDevice) {
        Logger.v(TAG, "Calling doPowerOn ...");
        // Short-circuit: Wake-on-LAN is sent only when the IR send returns false.
        return (
            powerOnConfigChecker.sendOn(connectableDevice.getDeviceType()) ||
            (deviceChecker.sendWakeOnLan(connectableDevice))
        );
    }
}
