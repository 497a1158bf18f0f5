/*
 * Runs a cast-introduction step that lets the user pick from the cached devices. start first runs
 * a smart-help check; InitCallback then posts register to the UI thread on success, or finishes
 * the step on failure. register requests the introduction card and records it on the entry point.
 * A device-cache broadcast refreshes the card's device list. Picking a device removes the card,
 * pins that device as the selection and moves on to AutoSelectStep.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.utils.Logger;

/**
 * Auto-select using device-cache.
 */
public class DeviceCacheClient extends BaseState implements CastIntroductionContract.CastIntroductionRequest {


    public DeviceCacheClient(StateNode stateNode) {
        super(stateNode);
    }

    // ==============================================================
    // AutoSelect : StateNode
    // ==============================================================
    @Override
    public boolean start(final StateNode fromState) {
        // Stops here if the base state refuses to start, so the help check and the card are never
        // reached.
        if (!super.start(fromState)) return false;

        SmartHelpChecker helpChecker = new SmartHelpChecker();
        // Registration is not done here; it happens later in InitCallback, only if the check
        // succeeds.
        helpChecker.checkAndShow(new InitTask(),
                new InitCallback(this));
        return true;
    }

    @Override
    public boolean register() {

        if (!super.register())
            return false;

        card = UiConfigManager.getCardManager().requestCastIntroduction(this);

        // With no card there is nothing to show, so the step fails and reports false to the
        // caller.
        if (card == null) {
            onFailure();

            return false;
        }

        // Records the introduction card type on the entry point, and a metric, only once a card
        // actually exists.
        UiConfigManager.getWorkflowManager().getEntryPointState(this).addCardType(CardType.CAST_INTRODUCTION);
        MetricsLogger.logCastIntroduction();

        return true;
    }

    // ==============================================================
    // AutoSelect specific
    // ==============================================================

    @Override
    public void registerReceivers() {
        super.registerReceivers();

        // register for device cache events
        registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Logger.d(tag, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                        // Pushes the new sorted device list into the open card; if no card exists,
                        // notifyDevices does nothing.
                        notifyDevices();
                    }
                }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    @Override
    public void selectDevice(Device device) {
        // Cleared because this step hands the session on to AutoSelectStep rather than ending it.
        endSessionOnFinish = false;
        if (card != null) UiConfigManager.getCardManager().removeCard(card);

        // Move to AutoSelected
        UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().setPolicy(DeviceSelectionPolicy.Policy.SpecificDeviceInstance, false);
        // Pins the chosen device after the policy is set to SpecificDeviceInstance, so the next
        // step connects to exactly this device.
        UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().setSpecificDevice(device);
        onFinish(new AutoSelectStep(this));
    }

    public final void notifyDevices() {
        // The null check covers broadcasts that arrive before register has created a card or after
        // it failed.
        if (card != null) {
            ((CastIntroductionContract.CastIntroductionCard)card).setDevices(DeviceManager2.getInstance().getSortedDevices());
        }
    }

}
