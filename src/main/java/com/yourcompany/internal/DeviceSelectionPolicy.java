/*
 * Holds a device-selection rule and resolves it against the manager's sorted device list. Callers
 * set the rule with setPolicy and, for the two specific policies, a target via setSpecificDevice
 * or selectDevice. autoselect then writes the match, or null, into autoselectedDevice, which
 * getAutoselectedDevice returns. reset puts the object back to the no-rule state.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tv.belsario.utils.Logger;

public class DeviceSelectionPolicy
{
    public static final String TAG = "d0";

    /**
     * With None, autoselect clears the result without querying the device manager; every other
     * value reads the sorted list.
     */
    public enum Policy
    {
        None, SpecificDeviceInstance, SpecificDeviceAttributes, SingleDeviceInstance, FirstDeviceInstance
    }

    @NonNull
    public Policy policy;
    public boolean policyFlag;

    @Nullable
    public Device specificDevice;
    @Nullable
    public Device autoselectedDevice;

    public DeviceSelectionPolicy()
    {
        super();
        policy = Policy.None;
        policyFlag = false;
        specificDevice = null;
        autoselectedDevice = null;
    }

    @NonNull
    public Policy getPolicy()
    {
        return policy;
    }

    public boolean isPolicyFlag()
    {
        return policyFlag;
    }

    @Nullable
    public Device getSpecificDevice()
    {
        return specificDevice;
    }

    /**
     * Returns this so a reset can be chained with further setup calls.
     */
    public DeviceSelectionPolicy reset()
    {
        policy = Policy.None;
        policyFlag = false;
        specificDevice = null;
        autoselectedDevice = null;
        return this;
    }

    public void setPolicy(@NonNull Policy policy, boolean flag)
    {
        this.policy = policy;
        this.policyFlag = flag;
    }

    public void setSpecificDevice(@Nullable Device specifedDevice)
    {
        this.specificDevice = specifedDevice;
    }

    public void selectDevice(@NonNull String screenTypeStr, @NonNull String deviceName)
    {
        Device device = new Device();

        // An empty screen type returns before anything is stored, so the previously set specific
        // device is kept.
        if (TextUtils.isEmpty(screenTypeStr)) return;

        ScreenType2 sType = ScreenType2.fromString(screenTypeStr);
        device.deviceType = sType;
        // An empty name leaves friendlyName at whatever Device's constructor gives it.
        if (!TextUtils.isEmpty(deviceName)) device.friendlyName = deviceName;

        device.refreshState();
        setSpecificDevice(device);
    }

    /**
     * Each branch clears autoselectedDevice first, so a policy that finds no match leaves null
     * rather than an earlier pick.
     */
    public void autoselect()
    {
        if (policy == Policy.None)
        {
            Logger.v(TAG, "Policy is none");
            autoselectedDevice = null;
            Logger.v(TAG, "AutoselectedDevice = " + autoselectedDevice);
            return;
        }

        DeviceManager2 manager = DeviceManager2.getInstance();
        List<Device> devices = manager.getSortedDevices();

        if (policy == Policy.SpecificDeviceInstance)
        {
            Logger.v(TAG, "Policy is specificDeviceInstance = " + specificDevice);
            autoselectedDevice = null;
            if (specificDevice != null)
            {
                for (Device device : devices)
                {
                    // Matches by Device.equals. Only on a match is the connection state also set
                    // to DISCONNECTED through ServiceLocator.
                    if (device.equals(specificDevice))
                    {
                        autoselectedDevice = device;
                        Logger.v(TAG, "AutoselectedDevice = " + autoselectedDevice.friendlyName);

                        ServiceLocator.getInstance().changeState(DeviceConnectionManager.ConnectionState.DISCONNECTED, null);
                        return;
                    }
                }
            }
        }
        else if (policy == Policy.SpecificDeviceAttributes)
        {
            Logger.v(TAG, "Policy is specificDeviceAttributes = " + specificDevice);
            autoselectedDevice = null;
            if (specificDevice != null)
            {
                for (Device device : devices)
                {
                    // Takes the first device in sorted order whose type equals the target's and
                    // whose name matches ignoring case. A target named UNKNOWN, in any case,
                    // matches every device of that type.
                    if (device.deviceType.equals(specificDevice.deviceType))
                    {
                        if (device.friendlyName.equalsIgnoreCase(specificDevice.friendlyName) ||
                            specificDevice.friendlyName.equalsIgnoreCase("UNKNOWN"))
                        {
                            autoselectedDevice = device;
                            Logger.v(TAG, "AutoselectedDevice = " + autoselectedDevice.friendlyName);
                            return;
                        }
                    }
                }
            }
        }
        else if (policy == Policy.SingleDeviceInstance)
        {
            Logger.v(TAG, "Policy is singleDeviceAttributes");
            autoselectedDevice = null;
            // Requires exactly one device: with none, or with two or more, the result is null.
            if (devices.size() == 1)
            {
                autoselectedDevice = devices.get(0);
            }
            Logger.v(TAG, "AutoselectedDevice = " + autoselectedDevice);
            return;
        }
        else if (policy == Policy.FirstDeviceInstance)
        {
            autoselectedDevice = null;
            // Takes index 0 of the sorted list, so the manager's ordering decides which of several
            // devices is chosen. An empty list gives null.
            if (devices.size() > 0)
            {
                autoselectedDevice = devices.get(0);
            }
            Logger.v(TAG, "AutoselectedDevice = " + autoselectedDevice);
            return;
        }

    }

    @Nullable
    public Device getAutoselectedDevice()
    {
        return autoselectedDevice;
    }
}
