/*
 * Runs one step of a state tree that makes sure the companion app is present on the currently
 * selected device before the flow goes on. start() takes the current device from ServiceLocator
 * and asks its controller checkReady. A ready device finishes the step at once. Otherwise
 * launchInstallCard either registers for an install card, when the controller already has an
 * active session, or starts a guided or registered-session child state. The step fails through
 * onFailure on the following: a failed check, a null device or controller, an error, a dismissed
 * card, or a broadcast showing the connection is DISCONNECTED.
 */
package com.yourcompany.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallStep extends ResumableSession implements ResponseCallbacks.ResponseCallback {

    public AppInstallStep(StateNode newParent) {
        super(newParent);
    }

    /**
     * All three static accessors return the same tag field; the anonymous checkReady callback uses
     * them for its log lines.
     */
    public static String getTag(AppInstallStep step) {
        return step.tag;
    }

    public static String getInstallTag(AppInstallStep step) {
        return step.tag;
    }

    public static String getCheckFailTag(AppInstallStep step) {
        return step.tag;
    }

    @Override
    public boolean register() {
        // When the superclass refuses registration no install card is requested; otherwise the
        // card handed back by the UI stack manager is kept in card.
        if (!super.register()) return false;
        card = UiConfigManager.getUiStackManager().requestAppInstall(this);

        return true;
    }

    @Override
    public void registerReceivers() {
        // Fail the install when the selected device disconnects
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are ignored; onDeviceDisconnected re-reads the connection
                // state, so state changes other than a disconnect do nothing.
                onDeviceDisconnected();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public boolean start(StateNode stateNode) {
        // The device check only runs once the superclass has accepted the start.
        if (!super.start(stateNode)) return false;

        // STEP 1: Check if the app is already installed
        DeviceConnectionManager serviceLocator = ServiceLocator.getInstance();
        // The current device may be null; checkAppInstalled turns that into a failure.
        Device device = serviceLocator.getCurrentDevice();
        checkAppInstalled(device);

        return true;
    }

    @Override
    public void onResponse(boolean success, Device device) {
        // Expects a non-null device, since its friendlyName is read before anything else.
        Logger.d(tag, String.format("App install completed on %s, success = %s", device.friendlyName, success));
        if (success) {
            DeviceConnectionManager serviceLocator = ServiceLocator.getInstance();
            // A success reported for a device that is no longer the current selection is dropped,
            // neither finishing nor failing the step.
            if (!device.equals(serviceLocator.getCurrentDevice())) {
                Logger.d(tag, "Ignoring callback from outdated selection " + device);
                return;
            }
            // Set only on this install-success path; the already-installed path in
            // checkAppInstalled calls onFinish without touching it.
            endSessionOnFinish = false;
            onFinish();
        } else {
            onFailure();
        }
    }

    @Override
    public void onError(String error) {
        Logger.d(tag, "App install failed with error: " + error);
        DeviceConnectionManager serviceLocator = ServiceLocator.getInstance();
        // The connection is dropped before failing, as onDismiss also does.
        serviceLocator.disconnect();
        onFailure();
    }

    @Override
    public int getCode() {
        // Returns 1 when the entry point is SMART_HELP or the entry state holds any SMART_INSTALL,
        // CAST_INTRODUCTION or PAIRING card, else 0; e.g. an entry state holding only a PAIRING
        // card gives 1.
        int stepType;
        PlaybackSession uiConfig = UiConfigManager.getWorkflowManager().getEntryPointState(this);
        if (uiConfig.getEntryPoint() == CastUiController.EntryPointStatus.SMART_HELP) {
            stepType = 1;
        } else if (uiConfig.containsCardType(CardType.SMART_INSTALL) ||
                uiConfig.containsCardType(CardType.CAST_INTRODUCTION) ||
                uiConfig.containsCardType(CardType.PAIRING)) {
            stepType = 1;
        } else {
            stepType = 0;
        }
        return stepType;
    }

    @Override
    public boolean onDismiss() {
        Logger.d(tag, "App install card was dismissed");
        DeviceConnectionManager serviceLocator = ServiceLocator.getInstance();
        // Returns whatever onFailure reports, so the caller sees the failure's result as the
        // dismiss result.
        serviceLocator.disconnect();
        return onFailure();
    }

    public final void onDeviceDisconnected() {
        DeviceConnectionManager serviceLocator = ServiceLocator.getInstance();
        DeviceConnectionManager.ConnectionState connectionState = serviceLocator.getState();
        // Only DISCONNECTED counts; any other state leaves the step running.
        boolean isDisconnected = connectionState.equals(DeviceConnectionManager.ConnectionState.DISCONNECTED);

        if (isDisconnected) {
            onFailure();
        }
    }

    public final void checkAppInstalled(final Device device) {
        Logger.d(tag, "STEP 1: GetAppStatus device=" + device);
        // A null device or a device without a controller fails at once, without any asynchronous
        // check.
        BaseDeviceController controller = device != null ? device.controller : null;
        if (controller != null) {
            controller.checkReady(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isRegistered) {
                    // True means the app is ready, so the install card is skipped and the step
                    // finishes.
                    if (isRegistered) {
                        Logger.d(AppInstallStep.getTag(AppInstallStep.this), "App is already installed");
                        AppInstallStep.this.onFinish();
                    } else {
                        Logger.d(AppInstallStep.getInstallTag(AppInstallStep.this), "App is not installed, proceeding with install");
                        AppInstallStep.this.launchInstallCard(device);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(AppInstallStep.getCheckFailTag(AppInstallStep.this), "App Install check failed: " + error.getMessage());
                    AppInstallStep.this.onFailure();
                }
            });
        } else {
            onFailure();
        }
    }

    public final void launchInstallCard(Device device) {
        Logger.d(tag, "Launching app install card " + device);

        // The device is expected to be non-null here, as checkAppInstalled only calls this after
        // its own null check.
        BaseDeviceController controller = device.controller;
        if (controller != null) {
            // An active controller session gets the install card through register(); without one a
            // child state handles the install instead.
            if (controller.isSessionActive()) {
                register();
            } else {
                // Reads the "enable" flag from the screen config for this device type, and an
                // absent flag counts as false, choosing the registered-session path.
                boolean shouldInstallGuided = (Boolean) JSONReadHelper.readBoolean(SettingsFacade.getInstance().getScreenConfig(device.deviceType.key), "enable").getValueOrDefault(Boolean.FALSE);
                if (shouldInstallGuided) {
                    startChild(GuidedInstallCardState.class);
                } else {
                    startChild(RegisteredSessionRequest.class);
                }
            }
        } else {
            onFailure();
        }
    }

}
