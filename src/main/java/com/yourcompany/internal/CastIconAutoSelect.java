/*
 * Runs a first-run child step and then chooses the next state. start launches FirstRunStep; when
 * it finishes, checkChildFinished calls autoSelectIfSingle, which hands off to
 * UserAuthWorkflowState if a screen device and a current video both exist. Otherwise it hands off
 * to AutoSelectStep, first setting the single-device policy when a cast-icon entry sees exactly
 * one usable device. Any other finished child ends the session directly.
 */
package com.yourcompany.internal;

import java.util.ArrayList;

public class CastIconAutoSelect extends ResumableSession
{
    public CastIconAutoSelect(StateNode parent)
    {
        super(parent);
    }

    @Override
    public boolean start(StateNode prev)
    {
        if (!super.start(prev))
        {
            return false;
        }

        startChild(FirstRunStep.class);

        return true;
    }

    @Override
    public boolean checkChildFinished(StateNode prev)
    {
        if (!super.checkChildFinished(prev))
        {
            return false;
        }

        if (child instanceof FirstRunStep)
        {
            autoSelectIfSingle();
        }
        else
        {
            onFinish();
        }

        return true;
    }

    public final void autoSelectIfSingle()
    {
        DeviceConnectionManager deviceManager = ServiceLocator.getInstance();
        Device device;
        ArrayList<Device> devices;

        // Both must be non-null. The check runs before the entry point is read, so the policy is
        // never touched on this path.
        if (deviceManager.getScreenDevice() != null && VideoSessionManager.getInstance().getCurrentVideo() != null)
        {
            onFinish(new UserAuthWorkflowState(this));
            return;
        }

        if (UiConfigManager.getWorkflowManager().getEntryPointState(this).getEntryPoint() == CastUiController.EntryPointStatus.CAST_ICON)
        {
            devices = DeviceManager2.getInstance().getSortedDevices();

            if (devices.size() == 1)
            {
                device = devices.get(0);

                // With two or more devices, a null controller or a custom driver, the policy is
                // left as it was, and AutoSelectStep still follows.
                if (SettingsFacade.getInstance().isLaunchEnabled() && device.controller != null && !device.controller.isCustomDriver())
                {
                    UiConfigManager.getWorkflowManager().getEntryPointState(this).getDeviceSelection().setPolicy(DeviceSelectionPolicy.Policy.SingleDeviceInstance, false);
                }

            }
        }
        onFinish(new AutoSelectStep(this));
    }
}
