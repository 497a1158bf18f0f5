/*
 * Decides whether a smart-install card can be shown and, if so, for which device, reporting the
 * result through the callback passed to doAction. doAction runs a chain of gate checks, each
 * logging and failing fast with a GENERIC_ERROR: the current entry point's subflow mask, the
 * enable switch and minimum day gap, the local network and a non-empty device list, and an
 * inactive ServiceLocator. It then stores the sorted device list and resets deviceIndex.
 * checkNextDevice walks that list asynchronously, recursing from each device's checkReady callback
 * until a device qualifies, or until the list or the six-device cap runs out.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.environment.Environment;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

public class SmartInstallCheckCommand extends CallbackCommand<SuccessBlock>
{
    @VisibleForTesting public int deviceIndex;
    @VisibleForTesting public ArrayList<Device> devices;

    @Override
    public void doAction(@NonNull final ICommandCallback<SuccessBlock> callback)
    {
        // No current entry point means the subflow counts as disabled.
        PlaybackSession currentApp = UiConfigManager.getWorkflowManager().getCurrentEntryPointState();
        boolean isSubflowEnabled = false;
        if (currentApp != null)
        {
            SmartHelpOptions smartHelpOptions = currentApp.getHelpOptions();
            // enabledSubflows is a bit mask; flag 8 enables this subflow
            isSubflowEnabled = smartHelpOptions != null && (smartHelpOptions.enabledSubflows & 8) != 0;
        }
        if (!isSubflowEnabled)
        {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
            return;
        }

        long timeSinceSmartInstallCardShown = UiConfigManager.getUiStackManager().getTracker().daysSince(CardType.SMART_INSTALL);
        int minGap = SettingsFacade.getInstance().getSmartInstallCardMinGap();

        // Fails when the feature is switched off or too few days have passed. For example, minGap
        // 3 with the card last shown 2 days ago fails, while 3 days passes.
        if (!SettingsFacade.getInstance().isSmartInstallEnabled() || timeSinceSmartInstallCardShown < minGap)
        {
            Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + minGap + "daysSinceCardShown=" + timeSinceSmartInstallCardShown);
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing smart install"));
            return;
        }

        if (!Environment.getNetworkInfo().isConnectedToLocalNetwork()
                || DeviceManager2.getInstance().getSortedDeviceCount() == 0)
        {
            Logger.v(LOG_TAG, "Smart Install wifi and device check rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
            return;
        }

        // An active ServiceLocator is treated as a device already being selected, so no card is
        // offered.
        if(ServiceLocator.getInstance().isActive()){
            Logger.v(LOG_TAG, "Smart Install no selected device check rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
            return;
        }
        // devices and deviceIndex are the shared state checkNextDevice reads, so both must be set
        // before its first call. The inner callback wraps the chosen device in a SuccessBlock
        // flagged true.
        devices = DeviceManager2.getInstance().getSortedDevices();
        deviceIndex = 0;
        checkNextDevice(new ICommandCallback<Device>()
        {
            @Override
            public void onSuccess(Device device)
            {
                callback.onSuccess(new SuccessBlock(true, device));
            }

            @Override
            public void onFailure(BelsarioError error)
            {
                callback.onFailure(error);
            }
        });
    }

    @VisibleForTesting
    public void checkNextDevice(final ICommandCallback<Device> callback)
    {
        // At most the top 6 devices are checked
        int maxDevices = 6;

        // deviceIndex is advanced before the asynchronous check starts, so each recursive call
        // moves on to the next entry. With 10 devices only indexes 0 to 5 are tried, and then the
        // failure branch runs.
        if (deviceIndex < devices.size() && deviceIndex < maxDevices)
        {
            final Device device = devices.get(deviceIndex);
            deviceIndex++;

            // If no enable value can be read from the device type's card config, the default of
            // false applies.
            boolean isInEnablementList = JSONReadHelper.readBoolean(
                    SettingsFacade.getInstance().getCardConfig(device.deviceType.key), "enable")
                    .getValueOrDefault(Boolean.FALSE);

            // The device qualifies if it is eligible and either paired or enabled in its config
            if (device.controller.isReady() &&
                    (device.controller.isSessionActive() || isInEnablementList))
            {
                device.controller.checkReady(new ICommandCallback<Boolean>()
                {
                    @Override
                    public void onSuccess(Boolean didSucceed)
                    {
                        // true => skip this device and continue checking
                        if (didSucceed)
                        {
                            checkNextDevice(callback);
                        }
                        else
                        {
                            // A false result from checkReady makes this device the answer and ends
                            // the walk.
                            callback.onSuccess(device);
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error)
                    {
                        // If config is enabled to show for unpaired devices.
                        if (SettingsFacade.getInstance().isSkipAllowed()) {
                                // When skipping is allowed, a device whose checkReady failed is
                                // still chosen if isReady2 holds; otherwise the walk continues
                                // with the next device.
                                if (device.controller.isReady2()) {
                                    Logger.d(LOG_TAG, "UNPAIRED DEVICE FOUND " + device.friendlyName + " Show SmartInstallCard");
                                    callback.onSuccess(device);
                                    return;
                                }
                        }
                        checkNextDevice(callback);
                    }
                });
            }
            else
            {
                checkNextDevice(callback);
            }
        }
        else
        {
            Logger.v(LOG_TAG, "Smart Install no allowed device without installed app check failed");
            // Reached when every candidate up to the cap was passed over, or when the list was
            // empty; the caller's onFailure receives this error.
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No allowed device without installed app"));
        }
    }
}
